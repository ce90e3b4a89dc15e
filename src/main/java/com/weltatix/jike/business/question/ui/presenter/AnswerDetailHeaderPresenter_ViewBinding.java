/*
 * Binds the answer detail header's views from its view tree: question text, view-all-answers link,
 * avatar, user info row, follow button, username and subtitle. The constructor fills seven fields
 * on the presenter, and each typed lookup throws if the view is missing or has another class.
 * unbind nulls all seven and has no parent binding to call, so it must run once only.
 */
package com.weltatix.jike.business.question.ui.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FollowButton;
import com.weltatix.jike.widget.view.badge.BadgeImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class AnswerDetailHeaderPresenter_ViewBinding implements Unbinder {
	private AnswerDetailHeaderPresenter target;

	public AnswerDetailHeaderPresenter_ViewBinding(AnswerDetailHeaderPresenter target, View source) {
		this.target = target;

		target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
		target.tvViewAllAnswer = Utils.findRequiredViewAsType(source, R.id.tv_view_all_answer, "field 'tvViewAllAnswer'", TextView.class);
		// The avatar must be a BadgeImageView, so a plain image view at this id makes the cast
		// throw.
		target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
		// The user info row is an untyped View, so only a missing id fails this lookup.
		target.layUserInfo = Utils.findRequiredView(source, R.id.lay_user_info, "field 'layUserInfo'");
		// The view must be a FollowButton.
		target.followButton = Utils.findRequiredViewAsType(source, R.id.fbtn, "field 'followButton'", FollowButton.class);
		// The username is a SliceTextView, not a plain TextView like the subtitle below.
		target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
		target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
	}

	@Override
	public void unbind() {
		AnswerDetailHeaderPresenter target = this.target;
		// Target is nulled on the first call, so unbinding twice throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvQuestion = null;
		target.tvViewAllAnswer = null;
		target.ivAvatar = null;
		target.layUserInfo = null;
		target.followButton = null;
		target.stvUsername = null;
		target.tvSubtitle = null;
	}
}
