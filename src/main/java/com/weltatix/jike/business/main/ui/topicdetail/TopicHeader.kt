/*
 * Builds the header of a topic detail page inside a given container, fills it from a Topic and
 * sends clicks to the involved-users page, the bulletin link and the stat service. bind stores the
 * topic that onEvent compares incoming TopicEvents against, so a matching event only refreshes the
 * subscribe count and status after bind has run. Subscribe tracking is held in pendingScrollAction
 * until setScrollRange supplies a range of positive length, so subscribeWhenReady and
 * setScrollRange may be called in either order. The instance registers with the event bus when
 * built, and unregister releases it.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.setGone
import androidx.core.view.setVisible
import androidx.core.widget.NestedScrollView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.main.ui.topicdetail.involved.TopicInvolvedActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.InvolvedUser
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicBulletin
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.widget.slide.configSlideChildTypeHeader
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.layout_topic_header.view.*
import org.greenrobot.eventbus.Subscribe

class TopicHeader constructor(container: ViewGroup) {
    private val context = container.context
    /**
     * The container gets top padding equal to the total bar height so the content starts below the
     * status bar; subscribeStatusBottom subtracts the same amount.
     */
    private val headerView = ViewUtils.inflateAttached(R.layout.layout_topic_header, container)
        .apply {
            nestedScrollView.configSlideChildTypeHeader()
            layContainer.setPadding(0, StatusBarUtils.getTotalBarHeight(), 0, 0)
        }
    private val scrollView = headerView.nestedScrollView
    private val contentLayout = headerView.layContainer
    private val subscribeStatusHolder = ProgressTicker(contentLayout.tvTopicSubscribeStatus)
    private var topic: Topic? = null
    private val subscribeStatusText: String
        get() = contentLayout.tvTopicSubscribeStatus.text.toString()
    /**
     * Stays null until setScrollRange is called, and while it is null subscribeWhenReady defers
     * its tracking.
     */
    private var scrollRange: IntRange? = null

    // Deferred until a scroll range with positive length has been set
    private var pendingScrollAction: (() -> Unit)? = null

    init {
        ViewDecorator.newCornerFill(R.color.black_ar20).setRadius(8f)
            .bind(contentLayout.tvTopicBulletin)
        // Registration happens on construction, so the owner must call unregister once the header
        // is no longer used.
        EventBusHelper.register(this)
    }

    fun setOnScrollListener(listener: (scrollY: Int) -> Unit) {
        scrollView.setOnScrollChangeListener(ScrollChangeListener(listener))
        // Called once right away with the current offset, so the caller learns the start position
        // without waiting for a scroll.
        listener(scrollView.scrollY)
    }

    fun bind(topic: Topic, tabName: String?) {
        this.topic = topic
        contentLayout.run {
            RgGlideRequests.with(ivTopicAvatar)
                .asBitmap()
                .load(topic.preferMiddleUrl())
                .transform(RoundedCornerTransform(context, context.dip(10f).toFloat()))
                .into(ivTopicAvatar)
            tvTopicTitle.text = topic.content
            tvTopicSubscribeStatus.setVisible(true)
            subscribeStatusHolder.bind(topic)
            tvTopicSubscribeCount.text = topic.prettySubscribeCount()
            tvTopicIntroduce.text = topic.prettyIntro()

            // Taps on the subscribe count or the intro are tracked as a click with the topic id,
            // then open the involved page on its "intro" tab.
            Observable.merge(tvTopicSubscribeCount.clicks(), tvTopicIntroduce.clicks())
                .subscribe {
                    val event = PageTrack.FACTORY.createWithSid("topic_detail_top_area", topic.currentPageName())
                        .addParams(
                            mapOf(
                                "topic_id" to topic.id,
                                "active_user_title" to topic.subscribersTextSuffix
                            )
                        )
                    ServiceHub.statService.trackClickArgs(event)
                    openInvolvedPage(topic, "intro")
                }
            // Taps on the user strip or the arrow open the "users" tab and are not tracked.
            Observable.merge(layTopicUsers.clicks(), ivArrowMore.clicks())
                .subscribe {
                    openInvolvedPage(topic, "users")
                }
        }

        bindInvolvedUsers(topic.involvedUsers)
        bindPlugins(topic, tabName)
    }

    private fun openInvolvedPage(topic: Topic, key: String) {
        val intent = Intent(context, TopicInvolvedActivity::class.java)
            .putExtra("topic", topic)
            .putExtra("tabName", key)
        Navigator.startIntent(context, intent)
    }

    private fun bindInvolvedUsers(involvedUser: InvolvedUser?) {
        contentLayout.run {
            // Shows at most the first three users, so five users give three avatars; a null
            // InvolvedUser or a null or empty list hides the strip.
            involvedUser?.users?.take(3)?.toList()
                .let {
                    if (it.isNullOrEmpty()) {
                        layTopicUsers.setGone(true)
                    } else {
                        layTopicUsers.setVisible(true)
                        layTopicUsers.showUsers(it, AvatarOption.newBuilder().circle(true).noBorder().build())
                    }
                }
            // The bulletin is shown with its text and a click handler only when present; otherwise
            // it is hidden.
            involvedUser?.bulletin?.let {
                tvTopicBulletin.apply {
                    setVisible(true)
                    text = it.content
                    clicks().subscribe(BulletinClickListener(this, it))
                }
            } ?: run {
                tvTopicBulletin.setGone(true)
            }
        }
    }

    private fun bindPlugins(topic: Topic, tabName: String?) {
        // Only valid sections count; if none are valid, the whole app group is hidden instead of
        // showing an empty plugin list.
        topic.activitySections.filter { it.isValid }.let {
            if (it.isEmpty()) {
                contentLayout.layTopicAppGroup.setGone(true)
            } else {
                contentLayout.layTopicAppGroup.setVisible(true)
                contentLayout.layTopicPlugins.setSections(it, tabName, topic.id)
            }
        }
    }

    fun scrollToTop() {
        scrollView.smoothScrollTo(0, 0)
    }

    fun unregister() {
        EventBusHelper.unregister(this)
    }

    fun onDestroyView() {
    }

    /**
     * A range such as 0..0 has length zero, so the action is stored instead of run; a later call
     * replaces any earlier pending action.
     */
    fun subscribeWhenReady(topic: Topic) {
        scrollRange?.let {
            if (it.endInclusive - it.start > 0) {
                trackSubscribe(topic)
                return
            }
        }
        pendingScrollAction = { trackSubscribe(topic) }
    }

    val subscribeStatusBottom: Int
        get() = contentLayout.tvTopicSubscribeStatus.bottom - StatusBarUtils.getTotalBarHeight()

    private fun measureHeight(maxHeight: Int) {
        // Width is fixed to the screen width, and height may grow only up to maxHeight.
        scrollView.measure(
            View.MeasureSpec.makeMeasureSpec(
                DisplayUtil.screenWidth,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        )
    }

    fun fitsHeight(height: Int): Boolean {
        measureHeight(height)
        // True when the viewport, capped at height, comes out shorter than its content, that is,
        // when the content would need scrolling.
        return scrollView.measuredHeight < contentLayout.measuredHeight
    }

    @Subscribe
    fun onEvent(event: TopicEvent) {
        // Only events for the topic that is bound here change the count and status; events for
        // other topics are ignored.
        if (event.topic == topic) {
            contentLayout.tvTopicSubscribeCount.text = event.topic.prettySubscribeCount()
            subscribeStatusHolder.bind(event.topic, false)
        }
    }

    fun setScrollRange(range: IntRange) {
        scrollRange = range
        // For a range of 0..120 the length is 120, so any pending action runs once and is cleared,
        // and a later range will not repeat it.
        if (range.endInclusive - range.start > 0) {
            pendingScrollAction?.run {
                invoke()
                pendingScrollAction = null
            }
        }
    }

    private fun trackSubscribe(topic: Topic) {
        val event = PageTrack.FACTORY.createWithSid(
            "topic_detail_top_area",
            ServiceHub.statService.getContextName(context)
        ).addParams(
            mapOf(
                "topic_id" to topic.id,
                "subscribe_button_text" to subscribeStatusText,
                "active_user_title" to topic.subscribersTextSuffix
            )
        )
        ServiceHub.statService.trackViewArgs(event)
        // Also reports plugin exposure, so plugin views are tracked only once the header is ready.
        contentLayout.layTopicPlugins.trackExposure(true)
    }

    private class ScrollChangeListener(private val listener: (scrollY: Int) -> Unit) :
        NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Passes on only vertical changes; a scroll that moves only scrollX does not call the
            // listener.
            if (scrollY != oldScrollY) {
                listener(scrollY)
            }
        }

    }

    private class BulletinClickListener(private val view: TextView, private val bulletin: TopicBulletin) :
        Consumer<Unit> {
        override fun accept(t: Unit) {
            // Opens the bulletin's link with the bulletin view's context.
            Navigator.openUrlAsync(view.context, bulletin.link)
        }
    }
}
