/*
 * Binds a question reference layout, a topic tag layout and a bottom time label onto a
 * QuestionContentPresenter, all as required views, so a layout missing any of these ids throws
 * during construction. unbind clears the same three fields and can run once; a second call throws
 * because target was set to null by the first.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;
import com.weltatix.jike.view.widget.refer.QuestionReferLayout;

import io.belvinor.jellow.R;

public final class QuestionContentPresenter_ViewBinding implements Unbinder {
    private QuestionContentPresenter target;

    public QuestionContentPresenter_ViewBinding(QuestionContentPresenter target, View view) {
        this.target = target;
        target.layQuestionRefer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_question_refer, "field 'layQuestionRefer'", QuestionReferLayout.class);
        target.layTopicTag = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
        // The same tv_bottom_time id is also bound by the answer, original-post and repost content
        // presenters.
        target.tvBottomTime = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_time, "field 'tvBottomTime'", TextView.class);
    }

    @Override
    public void unbind() {
        QuestionContentPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layQuestionRefer = null;
        target.layTopicTag = null;
        target.tvBottomTime = null;
    }
}
