/*
 * Binds the question detail header's views from its view tree: author avatar, username, subtitle,
 * question title, collapsible content, picture flow, topic tags, comments title row and sort
 * controls. The constructor fills ten fields on the presenter. Each lookup throws with its quoted
 * field description if the id is missing, and typed lookups also throw on a view of the wrong
 * class. unbind nulls all ten fields and has no parent binding to call, so repeating it throws.
 */
package com.weltatix.jike.business.question.ui.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;
import com.weltatix.jike.business.question.ui.widget.FlowPictureLayout;
import com.weltatix.jike.view.widget.CollapseTextView;
import com.weltatix.jike.widget.view.badge.BadgeImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class QuestionDetailHeaderPresenter_ViewBinding implements Unbinder {
	private QuestionDetailHeaderPresenter target;

	public QuestionDetailHeaderPresenter_ViewBinding(QuestionDetailHeaderPresenter target, View source) {
		this.target = target;

		target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
		target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
		target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
		target.tvQuestionTitle = Utils.findRequiredViewAsType(source, R.id.tv_question_title, "field 'tvQuestionTitle'", TextView.class);
		// The content view must be a CollapseTextView, so a plain TextView at this id makes the
		// cast throw.
		target.ctQuestionContent = Utils.findRequiredViewAsType(source, R.id.ct_question_content, "field 'ctQuestionContent'", CollapseTextView.class);
		// The picture container id is lay_pic_container but is stored as layPicture and must be a
		// FlowPictureLayout.
		target.layPicture = Utils.findRequiredViewAsType(source, R.id.lay_pic_container, "field 'layPicture'", FlowPictureLayout.class);
		// The sort title is read from the comments-title id, while the row around it is bound
		// separately just below.
		target.tvOrderTitle = Utils.findRequiredViewAsType(source, R.id.tv_comments_title, "field 'tvOrderTitle'", TextView.class);
		// The row is bound as a plain View, so only a missing id fails here.
		target.layCommentsTitle = Utils.findRequiredView(source, R.id.lay_comments_title, "field 'layCommentsTitle'");
		// The tag area must be a TopicTagLayout, or the typed lookup throws with this field's
		// description.
		target.layTopicTag = Utils.findRequiredViewAsType(source, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
		target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
	}

	@Override
	public void unbind() {
		QuestionDetailHeaderPresenter target = this.target;
		// A second unbind throws here because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Fields are cleared in the same order the constructor bound them.
		target.ivAvatar = null;
		target.stvUsername = null;
		target.tvSubtitle = null;
		target.tvQuestionTitle = null;
		target.ctQuestionContent = null;
		target.layPicture = null;
		target.tvOrderTitle = null;
		target.layCommentsTitle = null;
		target.layTopicTag = null;
		target.tvOrder = null;
	}
}
