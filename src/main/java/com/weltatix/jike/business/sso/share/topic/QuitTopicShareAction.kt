/*
 * A share-sheet entry that removes the user from the shared topic. Performing it runs
 * TopicSubscribeButton.unsubscribeConfirm and, for its result, asks the server to set subscription
 * status 0. Only on each server emission does it update the local topic, post a TopicEvent and
 * show a toast, and the empty handler drops errors.
 */
package com.weltatix.jike.business.sso.share.topic

import android.app.Activity
import com.weltatix.jike.business.main.ui.topicdetail.TopicSubscribeButton
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.BaseSharePlatform
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.TopicApi
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class QuitTopicShareAction(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {
    private val topic = shareHolder.topic!!

    override val label: String get() {
        return "退出圈子"
    }

    override val icon get() = activity.drawable(R.drawable.ic_share_quit)

    override val shareMethod get() = "quit_topic"

    override fun showsPreview(): Boolean {
        return false
    }

    override fun performShare() {
        TopicSubscribeButton.unsubscribeConfirm(activity)
            .flatMapObservable { TopicApi.changeSubscriptionDefault(topic, 0) }
            .doOnNext {
                topic.subscribedStatusRawValue = 0
                // Adjusts the cached subscriber count locally, by one per emission, instead of
                // fetching it again.
                topic.setSubscribersCount(topic.subscribersCount - 1)
                EventBusHelper.post(TopicEvent(topic))
                Toaster.showText("已退出圈子")
            }
            .subscribe({ }, { })
    }
}
