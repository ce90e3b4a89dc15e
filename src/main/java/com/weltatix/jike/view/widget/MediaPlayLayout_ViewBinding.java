/*
 * Butter Knife binding that fills `MediaPlayLayout`'s cover and play image fields from the source
 * view, and nulls them on unbind.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class MediaPlayLayout_ViewBinding implements Unbinder {
    private MediaPlayLayout target;

    public MediaPlayLayout_ViewBinding(MediaPlayLayout target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or is not an `ImageView`.
        target.mIvMediaCover = Utils.findRequiredViewAsType(source, R.id.iv_media_cover, "field 'mIvMediaCover'", ImageView.class);
        target.mIvMediaPlay = Utils.findRequiredViewAsType(source, R.id.iv_media_play, "field 'mIvMediaPlay'", ImageView.class);
    }

    @Override
    public void unbind() {
        MediaPlayLayout target = this.target;
        // A second unbind throws, because the first one already cleared `target`.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvMediaCover = null;
        target.mIvMediaPlay = null;
    }
}
