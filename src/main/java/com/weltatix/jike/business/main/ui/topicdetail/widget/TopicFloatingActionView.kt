/*
 * Draws a rounded floating bar on a topic page with two optional sections: avatars of up to two
 * group chats with a badge count, and a publish button. bindTopic and bindPublishButton each show
 * or hide their own section, then call updateVisibility, which hides the whole bar once neither
 * section is visible. Child views are found by id through findCachedView, which the private
 * extension properties at the end wrap with typed casts. Click handling for each section is set up
 * inside its bind call using merged RxView click streams.
 */
package com.weltatix.jike.business.main.ui.topicdetail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.PublishButton
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.util.format
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicFloatingActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created on first lookup and maps view ids to found views; an id stored with a null view is
     * searched again on the next request.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        ViewUtils.inflateAttached(R.layout.layout_topic_floating_action_view, this)
        setPadding(this.context.dip(20), paddingTop, paddingRight, paddingBottom)

        ViewDecorator.newCornerFill(R.color.black_ar50)
                .setCornerFlags(9)
                .setRadiusRes(Int.MAX_VALUE)
                .bind(this)

        ViewDecorator.newCornerFill(R.color.jike_green).setRadius(Float.MAX_VALUE)
                .bind(tvChatBadge)
        isClickable = true
        tvChatBadge.setDrawableLeft(DrawableUtils.getTintedDrawable(context, R.drawable.ic_discovery_subscriber, -1))
    }

    val postView: View
        get() = ivPostIcon

    var disabled: Boolean = false
        set(value) {
            field = value
            visibility = GONE
        }

    var onPostClicked: () -> Unit = {}

    /**
     * Merges the click streams of all given views into one, so a tap on any of them runs action
     * once.
     */
    private fun observeClicks(views: Array<View>, action: () -> Unit) {
        Observable.merge(views.map { RxView.clicks(it).map(AnyToUnit) }).subscribe { action() }
    }

    fun bindTopic(topic: Topic, tab: String?) {
        if (disabled) {
            return
        }
        // At most two chats are shown. With one chat, its avatar goes to the right slot and the
        // left slot is hidden. With two, the first goes left and the second goes right.
        val list = topic.groupChats.take(2)
        if (list.isEmpty()) {
            chatGroup.visibility = GONE
            ivChatLeft.visibility = GONE
        } else {
            chatGroup.visibility = VISIBLE
            if (list.size == 1) {
                ivChatLeft.visibility = GONE
                loadAvatar(list[0], ivChatRight)
            } else {
                ivChatLeft.visibility = VISIBLE

                loadAvatar(list[0], ivChatLeft)
                loadAvatar(list[1], ivChatRight)
            }

            observeClicks(arrayOf(ivChatLeft, ivChatRight, tvChatBadge, tvChatText)) {
                TopicAllChatsDialog(context, topic, tab).show()
            }
            // A non-null tab simulates a tap on the chat text, which opens the chats dialog
            // straight away; this relies on the click subscription above being set up first.
            if (tab != null) {
                tvChatText.performClick()
            }
            ServiceHub.statService.trackEventMap("group_chat_ball", mapOf("ref_topic" to topic.id))
        }
        // The badge text is set even when the chat section is hidden.
        tvChatBadge.text = formatBadge(topic.groupChatBadge)
        updateVisibility()
    }

    private fun loadAvatar(it: Conversation, view: ImageView) {
        // Loads the picture's preferred thumbnail URL and crops it to a circle.
        RgGlideRequests.with(this).load(it.picture?.preferThumbnailUrl().orEmpty())
                .transform(SimpleCircleTransform(context))
                .into(view)
    }

    fun bindPublishButton(publishButton: PublishButton?) {
        if (disabled) {
            return
        }
        if (publishButton == null) {
            postGroup.visibility = GONE
        } else {
            postGroup.visibility = VISIBLE
            RgGlideRequests.with(this).load(publishButton.picUrl)
                    .into(ivPostIcon)
            tvPostText.text = publishButton.label

            // onPostClicked runs before navigation to the button's URL starts.
            observeClicks(arrayOf(ivPostIcon, tvPostText)) {
                onPostClicked()
                Navigator.openUrlAsync(context, publishButton.url)
            }
        }
        updateVisibility()
    }

    private fun updateVisibility() {
        // The bar stays visible while at least one of the two sections is visible.
        visibility = if (postGroup.visibility == VISIBLE || chatGroup.visibility == VISIBLE) VISIBLE else GONE
    }

    /**
     * Counts below 1000 print as they are. From 1000 to 9999 the count is divided by 1000 and
     * given a k suffix, so 2500 passes 2.5 to format with 1 and then appends k. From 10000 up it
     * is divided by 10000 and given a w suffix, so 35000 gives 3.5 and then w.
     */
    private fun formatBadge(badge: Int) = when {
        badge < 1000 -> badge.toString()
        badge < 10000 -> format(badge / 1000f, 1) + "k"
        else -> format(badge / 10000f, 1) + "w"
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}

/**
 * Typed accessors over findCachedView; if an id is not found, casting null to these non-null types
 * throws.
 */
private val TopicFloatingActionView.postGroup: Group
    get() = findCachedView(ViewIds.postGroup) as Group

private val TopicFloatingActionView.chatGroup: Group
    get() = findCachedView(ViewIds.chatGroup) as Group

private val TopicFloatingActionView.ivChatLeft: ImageView
    get() = findCachedView(ViewIds.ivChatLeft) as ImageView

private val TopicFloatingActionView.ivChatRight: ImageView
    get() = findCachedView(ViewIds.ivChatRight) as ImageView

private val TopicFloatingActionView.tvChatBadge: TextView
    get() = findCachedView(ViewIds.tvChatBadge) as TextView

private val TopicFloatingActionView.tvChatText: TextView
    get() = findCachedView(ViewIds.tvChatText) as TextView

private val TopicFloatingActionView.ivPostIcon: ImageView
    get() = findCachedView(ViewIds.ivPostIcon) as ImageView

private val TopicFloatingActionView.tvPostText: TextView
    get() = findCachedView(ViewIds.tvPostText) as TextView
