/*
 * A card footer that shows a message's optional topic, its formatted comment count, and comment
 * and repost buttons. The constructor inflates the layout and sets up touch feedback once.
 * bindMessage fills in the data and hooks up the click handlers. Tapping the comment text is
 * forwarded to the comment icon, so both take the same path. That path either reports to a
 * CommentHost activity or opens the comment screen.
 */
package com.weltatix.jike.view.widget.action

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.setVisible
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.view.widget.CircleDrawable
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_message_action.view.*

class MessageActionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.layout_message_action, this)
        ivTopic.setImageDrawable(CircleDrawable.createDefault())
        ViewDecorator.bindColorBackground(ivComment, R.color.jike_card_gray)
        ViewDecorator.bindColorBackground(ivRepost, R.color.jike_card_gray)
        // Touches on the comment text play the scale feedback on the comment icon, so the text and
        // icon react as one button.
        tvComment.attachTouchFeedback(ivComment, ScaleTouchFeedback())
        ivComment.attachTouchFeedback(ScaleTouchFeedback())
        ivRepost.attachTouchFeedback(ScaleTouchFeedback())
    }

    fun bindMessage(ugcMessage: UgcMessage, styleType: StyleType) {
        // The topic is shown only when the style is a topic style and the message actually has a
        // topic. The label and the icon both follow this flag.
        val showTopic = styleType.isTopicStyle() && ugcMessage.hasTopic()
        // The topic text is assigned only when showTopic is true, which leaves the hidden label's
        // text unchanged.
        tvTopic.takeIfVisible { showTopic }?.let {
            it.text = ugcMessage.topic.content
        }
        ivTopic.setVisible(showTopic)
        ivComment.clicks()
            .subscribe {
                val activity = ContextUtils.unwrapContext(context)
                // When the view already sits inside an activity that hosts comments, the click
                // reports a count change of -1 to that activity instead of opening another comment
                // screen.
                if (activity is CommentHost) {
                    activity.onCountChanged(-1)
                } else {
                    // Both CommentState fields come from the same check, so a message with 0
                    // comments opens with (false, false) and one with 3 opens with (true, true).
                    val hasCommented = ugcMessage.commentCount > 0
                    Navigator.openCommentMessage(activity, CommentLaunchParams(ugcMessage, CommentState(hasCommented, hasCommented)),
                            bundleOf(
                                    "SOURCE_UGC_STYLE_TYPE" to styleType,
                                    "SOURCE_UGC_RECOMMEND_SUBTITLE" to ugcMessage.recommendSubtitle()))
                }
            }
        tvComment.clicks()
                .subscribe {
                    // Forwarding to the icon reuses its click handler, so any change to the
                    // comment behaviour only needs to be made once.
                    ivComment.performClick()
                }
        ivRepost.clicks()
                .subscribe {
                    Navigator.openRepostMessage(
                            context,
                            ugcMessage)
                }
        // The true argument is passed to CountFormatter as given. How the count is displayed
        // depends on that formatter.
        tvComment.text = CountFormatter.formatCount(ugcMessage.commentCount, true)
    }
}
