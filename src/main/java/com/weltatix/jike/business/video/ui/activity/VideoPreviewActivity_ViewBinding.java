/*
 * Adds the local preview layout of VideoPreviewActivity on top of the views that the shared
 * activity binding sets up in super. The lookup checks the view at lay_preview against
 * LocalPreviewLayout.
 */
package com.weltatix.jike.business.video.ui.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.video.ui.preview.LocalPreviewLayout;

import io.belvinor.jellow.R;

public final class VideoPreviewActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private VideoPreviewActivity target;

    public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
        super(target, source);

        this.target = target;

        target.layPreview = Utils.findRequiredViewAsType(source, R.id.lay_preview, "field 'layPreview'", LocalPreviewLayout.class);
    }
}
