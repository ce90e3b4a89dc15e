/*
 * Extends the shared activity binding for VideoMessageActivity with a comments container and a
 * video container. The superclass constructor runs first, so the base views are bound before these
 * two lookups. A missing id or a view of the wrong type makes the required lookup throw instead of
 * leaving a field null.
 */
package com.weltatix.jike.business.video.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class VideoMessageActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private VideoMessageActivity target;

    public VideoMessageActivity_ViewBinding(VideoMessageActivity target, View source) {
        super(target, source);

        this.target = target;

        target.layCommentsContainer = Utils.findRequiredViewAsType(source, R.id.lay_comments_container, "field 'layCommentsContainer'", FrameLayout.class);
        target.layVideoContainer = Utils.findRequiredViewAsType(source, R.id.lay_video_container, "field 'layVideoContainer'", ViewGroup.class);
    }
}
