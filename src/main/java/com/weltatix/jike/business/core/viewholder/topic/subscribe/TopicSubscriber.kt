/*
 * Turns clicks on a subscribe control into subscription changes for a topic. Setters configure it
 * in builder style, and their values are read at click time. subscribe() listens to clicks, reads
 * the current topic, works out the target status and, after any confirmation, updates the control
 * at once. In local mode the topic is changed immediately. Otherwise the server is asked first,
 * the control is disabled meanwhile, and a failure puts the shown state back. Each applied change
 * is written into the topic and posted on the event bus.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.model.api.TopicApi

class TopicSubscriber(private val subscribeButton: SubscribeButton, private val topicFunc: () -> Topic) {
    fun setLocalOnly(localOnly: Boolean): TopicSubscriber {
        this.localOnly = localOnly
        return this
    }

    private var localOnly: Boolean = false

    private var onChanged: ((Topic) -> Unit)? = null

    fun setOnChanged(onChanged: ((Topic) -> Unit)?): TopicSubscriber {
        this.onChanged = onChanged
        return this
    }

    fun setEventSender(eventSender: Any): TopicSubscriber {
        this.eventSender = eventSender
        return this
    }

    private var eventSender: Any? = null

    private var onSuccess: ((Topic) -> Unit)? = null

    fun setOnSuccess(successCallback: (Topic) -> Unit): TopicSubscriber {
        onSuccess = successCallback
        return this
    }

    fun subscribe() {
        subscribeButton.clicks()
                .map { topicFunc() }
                .doOnNext { topic ->
                    onChanged?.invoke(topic)
                    // Status 0 means unsubscribe. Status 1 or 2 means subscribe, with 2 chosen
                    // when the remote config's default push is on.
                    val subscribedStatusRawValue = SubscribeStatusResolver.resolveStatus(topic)
                    subscribeButton.getContext().onTopicSubscribe(subscribedStatusRawValue) {
                        // This call already flips the view and returns the expected count, so the
                        // UI changes before the server answers.
                        val originCount = subscribeButton.getSubscribeCount(topic)
                        if (localOnly) {
                            applySubscription(topic, subscribedStatusRawValue, originCount)
                        } else {
                            // The control stays disabled until the request ends, whether it
                            // succeeds or fails, which blocks repeated taps during it.
                            subscribeButton.setSubscribeEnabled(false)
                            TopicApi.changeSubscriptionDefault(topic, subscribedStatusRawValue)
                                    .doOnNext {
                                        applySubscription(topic, subscribedStatusRawValue, originCount)
                                    }
                                    .doOnError {
                                        subscribeButton.updateSubscribeCount(topic, originCount)
                                    }
                                    .doFinally {
                                        subscribeButton.setSubscribeEnabled(true)
                                    }
                                    .subscribe({ }, { })
                        }
                    }
                }
                .subscribe()
    }

    private fun applySubscription(topic: Topic, subscribedStatusRawValue: Int, originCount: Long) {
        topic.subscribedStatusRawValue = subscribedStatusRawValue
        // Stores the count already computed for the new state. originCount is the post-click
        // count, not the old one.
        topic.setSubscribersCount(originCount)
        EventBusHelper.post(TopicEvent(topic, eventSender))
        onSuccess?.invoke(topic)
    }

    companion object SubscribeStatusResolver {
        fun resolveStatus(topic: Topic): Int {
            return if (topic.isSubscribed) {
                0
            } else if (DcConfigManager.getManifest().base.topicSubscriptions.defaultPush()) {
                2
            } else {
                1
            }
        }
    }
}
