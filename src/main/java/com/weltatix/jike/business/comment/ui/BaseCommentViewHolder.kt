/*
 * Renders one comment row: avatar, username, time, text with an optional reply prefix, a picture
 * grid and a like button. bindViews wires the click streams and the picture binder once, and
 * onBind then fills the views for each comment. A like tap flips the icon, the count and the bound
 * comment's liked state through updateLikeState and posts a CommentWithSender. It then calls
 * MessageApi, and on an error the same method flips everything back. Picture refreshes post the
 * comment the same way, with adapterRaw as sender.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.view.widget.grid.GridPicItemView
import com.weltatix.jike.view.widget.span.MarkSpanBuilder
import com.weltatix.jike.view.widget.span.TrackedUserSpan
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.poptext.PopTextView
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

open class BaseCommentViewHolder(itemView: View, host: ItemList<*>)
    : ExposureViewHolder<Comment>(itemView, host) {

    @BindView(R.id.iv_comment_avatar)
    lateinit var ivCommentAvatar: ImageView
    @BindView(R.id.stv_username)
    lateinit var stvUsername: TextView
    @BindView(R.id.stv_comment_content)
    lateinit var stvCommentContent: SliceTextView
    @BindView(R.id.tv_comment_time)
    lateinit var tvCommentTime: TextView
    @BindView(R.id.tv_comment_like_count)
    lateinit var tvCommentLikeCount: PopTextView
    @BindView(R.id.lay_like_click_area)
    lateinit var layLikeClickArea: View
    @BindView(R.id.iv_like_icon)
    lateinit var ivLikeIcon: ImageView
    @BindView(R.id.lay_pic_grid)
    lateinit var layPicGrid: GridPicItemView
    /**
     * Nullable, unlike the other bound views, so a layout may lack a divider.
     */
    @JvmField
    @BindView(R.id.divider_line)
    var dividerLine: View? = null

    /**
     * Created in bindViews and used by onBind, so bindViews must run before any bind.
     */
    private lateinit var picPresenter: CommentPictureBinder

    override fun bindViews() {
        super.bindViews()

        // like
        TouchFeedback.attachTouchFeedback(layLikeClickArea, ivLikeIcon, ScaleTouchFeedback())
        val likeOb = ivLikeIcon.clicks().mergeWith(layLikeClickArea.clicks())
        likeOb.mapNonNull { data }
                .subscribe {
                    // Flips the view and the data first, so it.liked sent to the API is already
                    // the new state.
                    updateLikeState(it, true)
                    MessageApi.likeComment(it.id, it.targetType, it.liked)
                            .doOnError {
                                // A second flip undoes the first: liked=false with 4 likes becomes
                                // true with 5 on the tap, and false with 4 again on an error.
                                updateLikeState(data, true)
                            }
                            .bindLifecycle(ivLikeIcon).subscribe()
                    ServiceHub.getStatService().trackClickWithMap(it, "like_content",
                            mapOf("content_type" to "COMMENT", "content_id" to it.id(), "page_name" to it.sourcePageName()))
                }
        // user
        ivCommentAvatar.clicks()
                .mapNonNull { data }
                .doOnNext {
                    ServiceHub.getStatService().trackClickWithMap(it.user, "view_user", mapOf("content_id" to it.id(), "content_type" to it.type()))
                    Navigator.openProfile(ivCommentAvatar.context, it.user)
                }
                .bindLifecycle(ivCommentAvatar).subscribe()
        // A SliceTextView username gets its own click listener in onBind, so only a plain TextView
        // forwards its taps to the avatar here.
        if (stvUsername !is SliceTextView) {
            stvUsername.clicks()
                    .mapNonNull { data }
                    .doOnNext {
                        ivCommentAvatar.performClick()
                    }
                    .bindLifecycle(stvUsername).subscribe()
        }

        // content
        stvCommentContent.setTag(R.id.slice_text_root_view, itemView)

        // pic
        picPresenter = object : CommentPictureBinder(layPicGrid) {
            // Called by the picture binder; redraws this row and tells event-bus listeners that
            // the comment changed.
            override fun refresh() {
                notifyChange()
                EventBusHelper.post(CommentWithSender(data, adapterRaw))
            }
        }
    }

    override fun onBind(oldItem: Comment?, item: Comment, position: Int) {
        // Comments whose target is a STORY show no like controls.
        updateLikeVisibility(item.targetType != "STORY")

        // user
        AvatarLoader.loadAvatar(item.user, ivCommentAvatar)
        (stvUsername as? SliceTextView)?.also { view ->
            SingleUserSliceTextBuilder(item.user)
                    .apply {
                        setClickListener {
                            ServiceHub.getStatService().trackViewWithMap(item.user, "view_user", mapOf("content_type" to item.type()))
                            Navigator.openProfile(stvUsername.context, item.user)
                        }
                        setColorRes(stvUsername.context.color(R.color.jike_text_medium_gray))
                    }
                    .toSliceTexts(view)
                    .let { view.setSlices(it) }
        } ?: run {
            stvUsername.text = item.screenName()
        }
        tvCommentTime.text = item.createdAt.formatTime()

        // like
        updateLikeState(item, false)

        // comment content
        val reply = isReply(item)
        // Shown with text or when replying, so a reply with no text still shows its prefix; the
        // visibility just set then decides whether slices are built.
        stvCommentContent.visibility = if (item.hasTextContent() || reply) View.VISIBLE else View.GONE
        if (stvCommentContent.visibility == View.VISIBLE) {
            val highLightColor = itemView.context.color(R.color.jike_dark_blue)
            // A mutable copy, so the reply prefix can be inserted ahead of the marked-up text.
            val slices = MarkSpanBuilder.buildSlices(item, highLightColor).toMutableList()

            if (reply) {
                // isReply returning true is taken to mean that replyToComment is set.
                val replyTo = item.replyToComment.user
                val replyName = replyTo.screenName()
                val span = TrackedUserSpan(highLightColor, replyTo)
                // Inserted at index 0, so the text reads as the prefix, the highlighted replied-to
                // name, a colon, then the comment's own slices.
                listOf(TextSlice("回复 "), TextSlice(replyName, span), TextSlice(": "))
                        .let { slices.addAll(0, it) }
            }

            stvCommentContent.setSlices(slices)
        }

        //pic
        picPresenter.bindComment(item)
    }

    /**
     * Open so subclasses can change what counts as a reply; by default, any comment that has a
     * replyToComment.
     */
    protected open fun isReply(comment: Comment) = comment.replyToComment != null

    /**
     * Reads from comment but writes to data; both callers pass the bound comment. With isClicked
     * false it only redraws.
     */
    private fun updateLikeState(comment: Comment, isClicked: Boolean) {
        val liked = comment.liked
        val likeCount = comment.likeCount
        // like view
        ivLikeIcon.setImageResource(if (isClicked != liked) R.drawable.ic_comment_like_selected else R.drawable.ic_comment_like)
        if (isClicked) {
            // For example, liked=false with 4 likes shows 5 with an upward animation, and
            // liked=true with 1 like shows empty text for 0.
            val newLikeCount = likeCount + if (liked) -1 else 1
            tvCommentLikeCount.setTextAnimated(if (newLikeCount > 0) "$newLikeCount" else "", newLikeCount > likeCount)
        } else {
            tvCommentLikeCount.setText(if (likeCount > 0) "$likeCount" else "")
        }

        // data
        if (isClicked) {
            // Flips data to match the view, then posts it so other holders of this comment can
            // update.
            data.liked = !liked
            data.likeCount += if (!liked) 1 else -1
            EventBusHelper.post(CommentWithSender(data, adapterRaw))

            // Runs on every click, like or unlike, when the comment belongs to the current user.
            if (UserManager.getInstance().isMessageFromCurrentUser(data)) {
                ToastHelper.showEmojiToastDelayed()
            }
        }
    }

    private fun updateLikeVisibility(show: Boolean) {
        // The like count's visibility stands for all three like views, so nothing changes if the
        // state already matches. When hiding them, the username gains the common end margin, and
        // the margin goes back to 0 when they are shown.
        if ((tvCommentLikeCount.visibility == View.VISIBLE) != show) {
            tvCommentLikeCount.visibility = if (show) View.VISIBLE else View.GONE
            ivLikeIcon.visibility = if (show) View.VISIBLE else View.GONE
            layLikeClickArea.visibility = if (show) View.VISIBLE else View.GONE

            (stvUsername.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd = if (show) 0
            else itemView.context.dimensionPixelSize(R.dimen.jike_list_common_margin)
        }
    }
}
