/*
 * Fills an answer detail header from an Answer: the question title with a view-all-answers link,
 * and the author's avatar, name, creation time and follow button. ButterKnife binds the views in
 * init, so bind works only on a constructed instance. The link goes back when the previous
 * activity is QuestionDetailActivity and otherwise opens question detail. Tapping the user info
 * area forwards to the avatar click, which opens the profile and records a stat event.
 */
package com.weltatix.jike.business.question.ui.presenter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.question.ui.QuestionDetailActivity
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class AnswerDetailHeaderPresenter(group: ViewGroup) {
    private val activity = ContextUtils.getActivity(group.context)
    val rootView = ViewUtils.inflate(activity, R.layout.layout_answer_detail_header, group)
    @BindView(R.id.tv_question)
    lateinit var tvQuestion: TextView
    @BindView(R.id.tv_view_all_answer)
    lateinit var tvViewAllAnswer: TextView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView
    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView
    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView
    @BindView(R.id.fbtn)
    lateinit var followButton: FollowButton
    @BindView(R.id.lay_user_info)
    lateinit var layUserInfo: View

    init {
        // Property initializers run before init in declaration order, so rootView is already
        // inflated when binding happens here.
        ButterKnife.bind(this, rootView)
    }

    @SuppressLint("SetTextI18n")
    fun bind(answer: Answer) {
        val question = answer.question
        // A null or deleted question gets fixed text and a hidden link, and no click handler is
        // subscribed.
        if (question == null || question.isDeleted) {
            tvQuestion.text = "该问题已被删除"
            tvViewAllAnswer.visibility = View.GONE
        } else {
            tvQuestion.text = question.title
            tvViewAllAnswer.text = "查看全部 ${question.answerCount} 条回答>"
            RxView.clicks(tvViewAllAnswer)
                    .subscribe {
                        // This local shadows the activity field, hence the explicit this.activity
                        // below. If the previous screen is already a question detail, pressing
                        // back returns to it instead of opening another.
                        val activity = ActivityTracker.instance.getPreviousActivity(activity)
                        if (activity is QuestionDetailActivity) {
                            this.activity.onBackPressed()
                        } else {
                            Navigator.openQuestionDetail(tvViewAllAnswer.context, question.id)
                        }
                    }
        }
        val user = answer.user

        AvatarLoader.loadAvatar(user, ivAvatar)
        stvUsername.setTag(R.id.slice_text_root_view, layUserInfo)
        stvUsername.setSlices(SingleUserSliceTextBuilder(user).toSliceTexts(stvUsername))
        tvSubtitle.text = answer.createdAt.formatTime()

        // FollowPresenter is created only when takeIfVisible returns non-null. The check it is
        // given is true when the author is not the signed-in user.
        followButton.takeIfVisible { UnfollowedCheck(user).invoke() }?.let {
            FollowPresenter(followButton, user)
        }
        RxView.clicks(ivAvatar)
                .subscribe {
                    Navigator.openProfile(activity, user)
                    // mapOf receives user.readStatusTrack as its single key-value pair.
                    ServiceHub.getStatService().trackClickWithMap(answer, "view_user", mapOf(user.readStatusTrack))
                }

        // Forwarding to performClick makes taps on the user area run the same profile navigation
        // and stat tracking as the avatar.
        RxView.clicks(layUserInfo)
                .subscribe { ivAvatar.performClick() }

    }

    /**
     * The check returns true for any user other than the current one. Following state is not
     * examined.
     */
    private class UnfollowedCheck(private val user: User) : () -> Boolean {
        override fun invoke(): Boolean = !UserManager.getInstance().isCurrentUser(user)
    }
}
