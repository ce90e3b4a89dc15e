/*
 * Binds the media plugin row's seven views onto its view holder, and clears them in unbind(). Each
 * lookup is required and fails at once with the field name if its id is missing from the layout.
 * unbind() may run only once, and a second call throws.
 */
package com.weltatix.jike.business.media.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MediaPlugViewHolder_ViewBinding implements Unbinder {
    private MediaPlugViewHolder target;

    public MediaPlugViewHolder_ViewBinding(MediaPlugViewHolder target, View source) {
        this.target = target;
        // layContainer is looked up by the gradual_mask id, not by a container id, so a layout
        // change must keep that id.
        target.layContainer = Utils.findRequiredView(source, R.id.gradual_mask, "field 'layContainer'");
        target.tvMediaTitleArtist = Utils.findRequiredViewAsType(source, R.id.tv_media_title_artist, "field 'tvMediaTitleArtist'", TextView.class);
        target.ivGif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'ivGif'", ImageView.class);
        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
        // These three stay plain Views with no cast, so any view type is accepted for them.
        target.viewCloseExpand = Utils.findRequiredView(source, R.id.view_close_expand, "field 'viewCloseExpand'");
        target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
        target.ivLink = Utils.findRequiredView(source, R.id.iv_link, "field 'ivLink'");
    }

    @Override
    public void unbind() {
        // The field is nulled before clearing, so a repeat call reaches the null check and throws
        // IllegalStateException.
        MediaPlugViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.tvMediaTitleArtist = null;
        target.ivGif = null;
        target.tvTopic = null;
        target.viewCloseExpand = null;
        target.ivClose = null;
        target.ivLink = null;
    }
}
