/*
 * Renders the header strip of a message card (topic avatar and name, time labels, and a subtitle
 * switcher) and sends clicks on the header to the topic page. The constructor binds the views from
 * the holder's itemView and subscribes the click streams once. After that, bind() stores the
 * current message, and the click handlers read it when a click arrives. The holder's exposure
 * drives setScrolling(), so the subtitle only switches while the card is shown.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.widget.TextSwitchView
import com.weltatix.jike.core.click.view.NightView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.data.server.meta.recommend.SingleRecommend
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.TopicImageLoader
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

class MessageHeadPresenter<T : Message>(private val vh: ExposureViewHolder<T>, private val inTopicDetail: Boolean, private val timeHidden: Boolean) {

    @BindView(R.id.layMessageHeader)
    lateinit var layMessageHeader: View
    @BindView(R.id.headerDivider)
    lateinit var headerDivider: NightView
    @BindView(R.id.ivTopicPic)
    lateinit var ivTopicPic: ImageView
    @BindView(R.id.tvTopic)
    lateinit var tvTopic: TextView
    @BindView(R.id.tsContent)
    lateinit var tsContent: TextSwitchView
    @BindView(R.id.tvTime)
    lateinit var tvTime: TextView
    @BindView(R.id.tvTimeInTopicDetail)
    lateinit var tvTimeInTopicDetail: TextView

    private var message: Message? = null

    init {
        // Views must be bound here before any lateinit view below is touched. The jike_green
        // colour set two lines down is replaced on every bind.
        ButterKnife.bind(this, vh.itemView)
        layMessageHeader.setVisibleOrGone { !inTopicDetail }
        tsContent.visibility = if (!timeHidden) View.VISIBLE else View.GONE
        tsContent.textColor = itemContext.color(R.color.jike_green)
        bindTopicClicks()
    }

    /**
     * These subscriptions are made once per presenter, not once per bind. The handlers look up the
     * message at click time, so a recycled holder follows whatever was bound last. A click before
     * the first bind neither tracks nor navigates.
     */
    private fun bindTopicClicks() {
        // 每个可点击区域对应的埋点 type
        mapOf(
                layMessageHeader to "blank",
                ivTopicPic to "topic_avatar",
                tvTopic to "topic_name",
                tsContent to "subtitle"
        ).forEach { (v, text) -> RxView.clicks(v).subscribe(TopicClickHandler(text, this)) }
    }

    fun bind(message: Message) {
        this.message = message

        // Each time label gets text only when takeIfVisible returns the view for its flag.
        tvTimeInTopicDetail.takeIfVisible { inTopicDetail }?.text = message.createdAt.formatTime()
        tvTime.takeIfVisible { timeHidden }?.text = message.createdAt.formatDate()

        TopicImageLoader(message.topic).loadInto(ivTopicPic)
        tvTopic.text = message.topic.content
        // SingleRecommend 卡片显示滚动副标题
        if (vh.data is SingleRecommend<*>) {
            tsContent.textColor = itemContext.color(R.color.meadow_green)
            tsContent.textSize = 11F
            tsContent.res = message.getScrollingSubtitleTexts()
        } else {
            tsContent.textColor = itemContext.color(R.color.jike_text_light_gray)
            tsContent.textSize = 12F
            tsContent.res = mutableListOf(message.createdAt.formatTime())
        }

        // The registered action reads the current night mode and shows the divider only at night.
        headerDivider.addNightAction {
            headerDivider.visibility = if (NightHelper.isNightMode(itemContext)) View.VISIBLE else View.GONE
        }
    }

    fun setScrolling(scrolling: Boolean) {
        if (scrolling) {
            tsContent.startSwitching()
        } else {
            tsContent.stopSwitching()
        }
    }

    private val itemContext: Context
        get() = vh.itemView.context

    /**
     * Tracks the click first and then opens the topic. Both steps are skipped while no message has
     * been bound.
     */
    private class TopicClickHandler<T : Message>(private val text: String, private val presenter: MessageHeadPresenter<T>) : Consumer<Any> {
        override fun accept(`object`: Any) {
            presenter.trackViewTopic(text)
            presenter.message?.also {
                Navigator.openTopic(presenter.itemContext, it.topic)
            }
        }
    }

    private fun trackViewTopic(subject: String) {
        message?.also {
            ServiceHub.statService.trackClickWithMap(it, "view_topic", mapOf("type" to subject))
        }
    }
}
