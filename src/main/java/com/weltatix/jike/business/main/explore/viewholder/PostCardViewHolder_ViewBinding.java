/*
 * Extends the base post-card binding: super binds the shared post fields first, then this class
 * adds ivBackground. unbind clears its own field and then delegates, so both levels release their
 * views.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of PostCardViewHolder (what its annotation processor would generate).
 */
public class PostCardViewHolder_ViewBinding extends com.weltatix.jike.business.main.explore.viewholder.BasePostCardViewHolder_ViewBinding {
    /**
     * Kept separately because the base class's target field is private.
     */
    private PostCardViewHolder target;

    public PostCardViewHolder_ViewBinding(PostCardViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", android.widget.ImageView.class);
    }

    @Override
    public void unbind() {
        PostCardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the field added here is cleared; super.unbind clears the inherited ones.
        target.ivBackground = null;

        super.unbind();
    }
}
