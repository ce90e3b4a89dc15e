/*
 * Extends the post-card binding with one optional top-comment layout for an
 * OriginalPostViewHolder. The superclass binds the shared fields first; unbind clears this field
 * and then delegates to the superclass.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder;

import android.view.View;

import com.weltatix.jike.business.comment.ui.widget.TopCommentLayout;

import io.belvinor.jellow.R;

public class OriginalPostViewHolder_ViewBinding extends UgcViewHolder_ViewBinding {
    private OriginalPostViewHolder target;

    public OriginalPostViewHolder_ViewBinding(OriginalPostViewHolder target, View view) {
        super(target, view);
        this.target = target;
        // The lookup is optional, so when the layout has no lay_top_comment, layTopComment becomes
        // null rather than the constructor throwing.
        target.layTopComment = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.lay_top_comment, "field 'layTopComment'", TopCommentLayout.class);
    }

    @Override
    public void unbind() {
        OriginalPostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layTopComment = null;

        super.unbind();
    }
}
