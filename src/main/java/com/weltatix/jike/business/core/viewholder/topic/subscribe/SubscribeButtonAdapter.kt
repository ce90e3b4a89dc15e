/*
 * Implements SubscribeButton on top of a SubscribeCountUpdater, taking the view, context and
 * clicks from its subscribe view.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import android.content.Context
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.data.server.meta.topic.Topic
import io.reactivex.Observable

class SubscribeButtonAdapter(private val option: SubscribeCountUpdater) : SubscribeButton {
    override fun setSubscribeEnabled(enabled: Boolean) {
        option.subscribeView.view().isEnabled = enabled
    }

    override fun getContext(): Context {
        return option.subscribeView.view().context
    }

    override fun clicks(): Observable<Any> {
        return RxView.clicks(option.subscribeView.view())
    }

    override fun getSubscribeCount(topic: Topic): Long {
        // 点击后状态会改变，所以直接去站在结果角度增量
        return option.updateCount(!topic.isSubscribed, topic.subscribersCount)
    }

    /**
     * Restores the shown state on failure. With 10 subscribers while subscribed, a click shows 9
     * and unsubscribed. Passing 9 back while isSubscribed is still true shows 10 and subscribed
     * again.
     */
    override fun updateSubscribeCount(topic: Topic, count: Long) {
        option.updateCount(topic.isSubscribed, count)
    }
}
