/*
 * Binds two ViewGroups for comments, the outer container and the inner list, onto a
 * TopicCommentPresenter and clears them on unbind. Both are required and cast to ViewGroup, so the
 * constructor throws if either id is absent or names a view that is not a group; unbind throws if
 * called a second time.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class TopicCommentPresenter_ViewBinding implements Unbinder {
    private TopicCommentPresenter target;

    public TopicCommentPresenter_ViewBinding(TopicCommentPresenter target, View view) {
        this.target = target;
        target.layCommentsContainer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_comments_container, "field 'layCommentsContainer'", ViewGroup.class);
        target.layComments = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_comments, "field 'layComments'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        TopicCommentPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layCommentsContainer = null;
        target.layComments = null;
    }
}
