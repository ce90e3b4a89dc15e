/*
 * Fills the like-count, comment-content and picture-grid fields of a TopCommentLayout from views
 * under the source view, and sets them back to null on unbind. The constructor must run after the
 * layout's children exist. After unbind, the layout's code must not touch these fields.
 */
package com.weltatix.jike.business.comment.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.grid.GridPicItemView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class TopCommentLayout_ViewBinding implements Unbinder {
    private TopCommentLayout target;

    public TopCommentLayout_ViewBinding(TopCommentLayout target, View source) {
        this.target = target;

        // The layout id tv_comment_like_count feeds the field tvLikeCount. The quoted string is
        // only used in the error text when the lookup fails.
        target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_like_count, "field 'tvLikeCount'", TextView.class);
        target.stvCommentContent = Utils.findRequiredViewAsType(source, R.id.stv_comment_content, "field 'stvCommentContent'", SliceTextView.class);
        target.layPicGrid = Utils.findRequiredViewAsType(source, R.id.lay_pic_grid, "field 'layPicGrid'", GridPicItemView.class);
    }

    @Override
    public void unbind() {
        TopCommentLayout target = this.target;
        // Clearing target first makes any later unbind call fail fast with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLikeCount = null;
        target.stvCommentContent = null;
        target.layPicGrid = null;
    }
}
