/*
 * Builds the header of a question detail screen from one inflated layout. The constructor inflates
 * the layout, binds its child views and hides the comments title bar. After that, `bind` fills the
 * header from a `Question` and wires its clicks to navigation and click tracking. `getView` hands
 * the inflated root to the host, and `setCommentsVisible` lets the host show the comments title
 * bar later.
 */
package com.weltatix.jike.business.question.ui.presenter

import android.content.Context
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.business.question.ui.widget.FlowPictureLayout
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.view.widget.CollapseTextView
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class QuestionDetailHeaderPresenter(context: Context) {
    private val view = ViewUtils.inflate(context, R.layout.layout_question_detail_header)
    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView
    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView
    @BindView(R.id.tv_question_title)
    lateinit var tvQuestionTitle: TextView
    @BindView(R.id.ct_question_content)
    lateinit var ctQuestionContent: CollapseTextView
    @BindView(R.id.tv_order_title)
    lateinit var tvOrderTitle: TextView
    @BindView(R.id.lay_pic)
    lateinit var layPicture: FlowPictureLayout
    @BindView(R.id.tv_order)
    lateinit var tvOrder: TextView
    @BindView(R.id.ct_top_group)
    lateinit var layCommentsTitle: View
    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    /**
     * `view` is initialised before this block runs, so ButterKnife can fill every lateinit field
     * here; touching those fields before construction finishes would throw.
     */
    init {
        ButterKnife.bind(this, view)
        layCommentsTitle.setBackgroundColor(context.color(R.color.jike_background_gray))
        layCommentsTitle.visibility = View.GONE
    }

    fun bind(question: Question) {
        // A count of 0 shows a fixed label; any other count, such as 7, shows the number followed
        // by the answer suffix.
        tvOrderTitle.text = if (question.answerCount == 0) "全部回答" else "${question.answerCount}个回答"
        SingleUserSliceTextBuilder(question.user).apply {
            setColorRes(stvUsername.context.color(R.color.jike_text_dark_gray))
            // Tapping the username replays an avatar click, so it reaches the same profile
            // navigation and tracking as the avatar subscription below.
            setClickListener { ivAvatar.performClick() }
            stvUsername.setSlices(toSliceTexts(stvUsername))
        }

        tvSubtitle.text = question.createdAt.formatTime()
        tvQuestionTitle.text = question.title
        ctQuestionContent.setVisibleOrGone { question.hasContent() }
        // Questions with pictures get smaller limits (3 and 2) than text-only ones (5 and 4).
        ctQuestionContent.setLineLimits(if (question.hasPic()) 3 else 5, if (question.hasPic()) 2 else 4)
        ctQuestionContent.bind(view, question)
        AvatarLoader.loadAvatar(question.user, ivAvatar)
        layPicture.setVisibleOrGone { question.hasPic() }
        layPicture.setData(question.pictures.map { it.picUrl })
        // Before the picture viewer opens, each option is made non-checkable and given the
        // question.
        layPicture.onClickPic = { option ->
            option.checkable = false
            option.withMessage(question)
            Navigator.openPicture(layPicture.context, option)
        }

        // The avatar click is the single handler behind the username and subtitle clicks: it opens
        // the profile and records a "view_user" click with the user's read-status entry.
        RxView.clicks(ivAvatar).subscribe {
            Navigator.openProfile(ivAvatar.context, question.user)
            ServiceHub.statService.trackClickWithMap(question, "view_user", mapOf(question.user.readStatusTrack))
        }

        RxView.clicks(tvSubtitle).subscribe {
            ivAvatar.performClick()
        }
        layTopicTag.setData(question.topic)
        // A tapped tag opens that topic and records a "view_topic" click against the question.
        layTopicTag.clickCallback = {
            Navigator.openTopic(layTopicTag.context, it)
            ServiceHub.statService.trackClick(question, "view_topic")
        }
    }

    fun getView() = view

    /**
     * The comments title bar starts hidden from `init` and stays hidden until this is called with
     * true.
     */
    fun setCommentsVisible(visible: Boolean) {
        layCommentsTitle.setVisibleOrGone { visible }
    }
}
