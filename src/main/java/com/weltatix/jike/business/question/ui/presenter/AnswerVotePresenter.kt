/*
 * Shows a popup with up-vote and down-vote buttons for one answer, applies each tap to the answer
 * locally, then sends the matching vote request and repaints the buttons. showVoteDetail builds
 * the view before binding the answer, because updateVoteStyle writes to the lateinit views that
 * createVoteView sets. A tap disables both buttons, and changeVoteTend updates voteTend and
 * upVoteCount in place after saving the previous tend. sendVoteRequest then maps the new tend to
 * an API call. When that call ends, the buttons are re-enabled, the saved tend is restored on
 * error, and onVoteResult repaints the buttons and posts an event.
 */
package com.weltatix.jike.business.question.ui.presenter

import com.weltatix.jike.core.util.SystemUtil

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.question.event.AnswerSenderEvent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.model.api.AnswerApi
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable

open class AnswerVotePresenter(val activity: Activity) {

    private lateinit var ivVoteUp: ImageView
    private lateinit var tvVoteUp: TextView
    private lateinit var ivVoteDown: ImageView
    private lateinit var tvVoteDown: TextView

    private lateinit var upVoteView: View
    private lateinit var downVoteView: View

    /**
     * Null until bindAnswer runs, and the click handlers skip their vote change while it is null;
     * taps change this same object's fields in place.
     */
    private var answer: Answer? = null

    /**
     * The voteTend from before the latest tap, written by changeVoteTend and put back on the
     * answer if the vote request fails.
     */
    private lateinit var backUpVoteTend: String

    /**
     * Each style pairs a drawable resource with a color resource; the selected pair marks
     * whichever button matches the current vote, up or down.
     */
    companion object {
        private val selectedUpVoteStyle = R.drawable.ic_messages_up_vote_selected to R.color.jike_blue
        private val normalVoteStyle = R.drawable.ic_messages_up_vote to R.color.jike_text_medium_gray
    }

    private fun bindAnswer(answer: Answer) {
        this.answer = answer
        updateVoteStyle(answer.voteTend)
    }

    /**
     * createVoteView runs as an argument before bindAnswer, so every view field is set by the time
     * updateVoteStyle paints it.
     */
    fun showVoteDetail(rect: Rect, answer: Answer) {
        DialogUtil.showViewAtRect(activity, createVoteView(), rect)
        bindAnswer(answer)
    }

    /**
     * Inflates a fresh popup on each call and rebinds every view field and click stream to it.
     */
    private fun createVoteView(): View {
        val view = ViewUtils.inflate(activity, R.layout.layout_vote_detail)
        upVoteView = SystemUtil.findCachedView<View>(view, R.id.lay_vote_up)
        downVoteView = SystemUtil.findCachedView<View>(view, R.id.lay_vote_down)

        ivVoteUp = SystemUtil.findCachedView<View>(view, R.id.iv_vote_up) as ImageView
        tvVoteUp = SystemUtil.findCachedView<View>(view, R.id.tv_vote_up) as TextView

        ivVoteDown = SystemUtil.findCachedView<View>(view, R.id.iv_vote_down) as ImageView
        tvVoteDown = SystemUtil.findCachedView<View>(view, R.id.tv_vote_down) as TextView
        bindVoteClicks()
        return view
    }

    /**
     * Both buttons feed one stream, so the toast check and the request run the same way for either
     * button.
     */
    private fun bindVoteClicks() {
        upVoteView.attachTouchFeedback(ScaleTouchFeedback())
        downVoteView.attachTouchFeedback(ScaleTouchFeedback())

        Observable.merge(
                RxView.clicks(upVoteView).doOnNext {
                    // The buttons stay disabled until the request finishes, so a second tap cannot
                    // start an overlapping vote.
                    answer?.let {
                        setButtonsEnabled(false)
                        changeVoteTend(true)
                        ServiceHub.statService().trackClick(it, "upvote_answer")
                    }
                },
                RxView.clicks(downVoteView).doOnNext {
                    answer?.let {
                        setButtonsEnabled(false)
                        changeVoteTend(false)
                        assert(answer != null)
                        ServiceHub.statService().trackClick(answer!!, "downvote_answer")
                    }
                })
                .doOnNext {
                    // Runs after changeVoteTend, so isVoteTendUp reflects the new vote: the toast
                    // shows only when users up-vote their own answer.
                    answer?.let {
                        // 判断是否给 ANSWER 点赞,并且 ANSWER 是属于自己的
                        if (UserManager.getInstance().isMessageFromCurrentUser(it) && it.isVoteTendUp) {
                            ToastHelper.showEmojiToastDelayed()
                        }
                    }
                }
                .subscribe {
                    sendVoteRequest()
                }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        upVoteView.isEnabled = enabled
        downVoteView.isEnabled = enabled
    }

    private fun changeUpVoteCount(up: Boolean) {
        answer?.let { it.upVoteCount += if (up) 1 else -1 }
    }

    /**
     * Tapping the button that is already selected clears the vote, and tapping the other button
     * switches to it. upVoteCount counts only up votes, so it rises when the tend becomes "up" and
     * falls when it leaves "up". Example: count 5 and tend "up", then a tap on down gives count 4
     * and tend "down". A further tap on up gives 5 and "up". A tend outside the three values
     * matches no branch and is left unchanged.
     */
    private fun changeVoteTend(up: Boolean) {
        answer?.apply {
            backUpVoteTend = voteTend
            when (voteTend) {
            // 原来的状态是没投票
                "neutral" -> {
                    if (up) {
                        changeUpVoteCount(true)
                        voteTend = "up"
                    } else {
                        voteTend = "down"
                    }
                }
            // 原来的状态是点踩
                "down" -> {
                    if (up) {
                        changeUpVoteCount(true)
                        voteTend = "up"
                    } else {
                        voteTend = "neutral"
                    }
                }
            // 原来的状态是点赞
                "up" -> {
                    changeUpVoteCount(false)
                    voteTend = if (up) "neutral" else "down"
                }
            }
        }
    }

    /**
     * Sends no request if no answer is bound or its tend is not one of the three known values.
     */
    private fun sendVoteRequest() {
        val answer = this.answer ?: return
        val voteTend = answer.voteTend ?: return
        when (voteTend) {
            "neutral" -> {
                AnswerApi.unvoteAnswer(answer.id)
            }
            "down" -> {
                AnswerApi.voteAnswer(answer.id, false)
            }
            "up" -> {
                AnswerApi.voteAnswer(answer.id, true)
            }
            else -> return
        }
                .doOnNext {
                    setButtonsEnabled(true)
                }
                .doOnError {
                    setButtonsEnabled(true)
                    answer.voteTend = backUpVoteTend
                }
                .doFinally {
                    onVoteResult(answer)
                    DialogManager.dismissAll(activity)
                }
                .subscribe({}, {})
    }

    /**
     * Open so subclasses can react to a finished vote; the event carries this presenter as sender
     * together with the updated answer.
     */
    protected open fun onVoteResult(answer: Answer) {
        updateVoteStyle(answer.voteTend)
        EventBusHelper.post(AnswerSenderEvent(answer, this))
    }

    /**
     * "down" paints the down button with the same selected icon and color as an up vote; any other
     * value leaves the views unchanged.
     */
    private fun updateVoteStyle(voteTend: String) {
        when (voteTend) {
            "neutral" -> {
                ivVoteUp.setImageResource(normalVoteStyle.first)
                tvVoteUp.setTextColor(tvVoteUp.context.color(normalVoteStyle.second))

                ivVoteDown.setImageResource(normalVoteStyle.first)
                tvVoteDown.setTextColor(tvVoteDown.context.color(normalVoteStyle.second))
            }
            "up" -> {
                ivVoteUp.setImageResource(selectedUpVoteStyle.first)
                tvVoteUp.setTextColor(tvVoteUp.context.color(selectedUpVoteStyle.second))

                ivVoteDown.setImageResource(normalVoteStyle.first)
                tvVoteDown.setTextColor(tvVoteDown.context.color(normalVoteStyle.second))
            }
            "down" -> {
                ivVoteUp.setImageResource(normalVoteStyle.first)
                tvVoteUp.setTextColor(tvVoteUp.context.color(normalVoteStyle.second))

                ivVoteDown.setImageResource(selectedUpVoteStyle.first)
                tvVoteDown.setTextColor(tvVoteDown.context.color(selectedUpVoteStyle.second))
            }
        }

    }
}
