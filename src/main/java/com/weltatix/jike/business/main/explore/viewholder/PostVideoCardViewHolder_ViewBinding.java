/*
 * Binds the video layout of a post video card holder on top of the views that its base post card
 * binding fills, and clears both on unbind. The constructor throws if the lay_video view is
 * missing or is not a SimpleVideoLayout.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of PostVideoCardViewHolder (what its annotation processor would generate).
 */
public class PostVideoCardViewHolder_ViewBinding extends com.weltatix.jike.business.main.explore.viewholder.BasePostCardViewHolder_ViewBinding {
    private PostVideoCardViewHolder target;

    public PostVideoCardViewHolder_ViewBinding(PostVideoCardViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.layVideo = Utils.findRequiredViewAsType(source, R.id.lay_video, "field 'layVideo'", com.weltatix.jike.view.widget.SimpleVideoLayout.class);
    }

    @Override
    public void unbind() {
        PostVideoCardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layVideo = null;

        // This class's fields are cleared before the base ones, which reverses the construction
        // order, where super binds first.
        super.unbind();
    }
}
