/*
 * Builds the right-hand action bar of a topic page from a layout and wires its subscribe, share
 * and search buttons. Two chained properties decide which of the subscribe and search buttons is
 * shown: callers set canShowSubscribe, which derives showSubscribe, and showSubscribe swaps the
 * buttons. The bar stays hidden until bindTopic stores the topic, binds the subscribe button and
 * fades the bar in. Share and search clicks do nothing until a topic is bound.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import com.weltatix.jike.core.util.ViewUtils

import android.app.Activity
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.ChangeNotifyingProperty
import com.weltatix.jike.view.widget.ViewAnimUtils.fadeIn
import io.belvinor.jellow.R

class TopicActionButtonHelper(private val context: Activity) {

    @BindView(R.id.tv_subscribe_btn)
    lateinit var subscribeBtn: TextView

    @BindView(R.id.btn_share)
    lateinit var btnShare: View

    @BindView(R.id.btn_search)
    lateinit var btnSearch: View

    /**
     * showSubscribe is computed from the topic present at assignment time. With no topic,
     * topic?.isSubscribed() == false is false, so search stays. bindTopic does not recompute this,
     * so set canShowSubscribe after binding for the subscription state to count.
     */
    var canShowSubscribe: Boolean by ChangeNotifyingProperty(false) { canShowSubscribe ->
        if (!canShowSubscribe) btnSearch.visibility = View.VISIBLE
        showSubscribe = canShowSubscribe && topic?.isSubscribed() == false
    }
    /**
     * Either branch leaves exactly one of the two buttons visible: one fades in while the other is
     * set to GONE.
     */
    private var showSubscribe: Boolean by ChangeNotifyingProperty(false) { showSubscribe ->
        if (showSubscribe) {
            fadeIn(subscribeBtn)
            btnSearch.visibility = View.GONE
        } else {
            fadeIn(btnSearch)
            subscribeBtn.visibility = View.GONE
        }
    }

    private var topic: Topic? = null
    /**
     * Inflated in the property initializer, which runs before init, so ButterKnife.bind in init
     * finds the views inside this layout.
     */
    val actionBar: View = ViewUtils.inflate(context, R.layout.layout_topic_action_bar_right)
    private var subscribeButton: TopicSubscribeButton

    /**
     * Called after the tracking step of each subscribe click. The default does nothing.
     */
    var onSubscribeAction = {}

    init {
        ButterKnife.bind(this, actionBar)
        // The subscribe button gets a subscribe confirmation that checks the intro, an unsubscribe
        // confirmation, a style setter and a click handler. The handler tracks the topic id and
        // the current button text only when the id is non-null, then runs onSubscribeAction.
        subscribeButton = TopicSubscribeButton(
                subscribeBtn,
                { TopicSubscribeButton.checkIntroAndConfirm(context, it) },
                { TopicSubscribeButton.unsubscribeConfirm(context) },
                TopicSubscribeButton.Companion::setSubscribeStyle,
                { topic, view ->
                    //埋点
                    topic.id?.let {
                        val statService = ServiceHub.getStatService()
                        statService.trackClickArgs(
                                PageTrack.of("topic_detail_top_area", statService.getContextName(context))
                                        .addParam("topic_id" to it)
                                        .addParam("subscribe_button_text" to view.text))
                    }
                    onSubscribeAction()
                    false
                })

        RxView.clicks(btnShare).subscribe { this.topic?.let { Navigator.shareTopic(context, it) } }
        RxView.clicks(btnSearch).subscribe {
            this.topic?.let {
                // Opens search on the topic-message tab with a visible hint and the topic id as
                // source.
                val searchParam = SearchParam.createBuilder(SearchParam.SearchTab.TOPIC_MESSAGE)
                        .hint("请输入想搜索的内容")
                        .showHint(true)
                        .source(it.id)
                        .build()
                Navigator.openSearch(context, searchParam)
            }
        }
        // Hidden here and revealed only by bindTopic.
        actionBar.visibility = View.GONE
    }

    fun bindTopic(topic: Topic) {
        this.topic = topic
        subscribeButton.bindTopic(topic)
        fadeIn(actionBar)
    }
}
