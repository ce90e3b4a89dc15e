/*
 * Turns a TextView into a subscribe toggle for one bound Topic. A click that onClick does not
 * consume picks an action from the topic's status. The action's before-hook Maybe gates the
 * request: the button updates at once, the topic is changed and a TopicEvent posted on each
 * emission, and the button reverts on error. The event bus keeps other buttons for the same topic
 * in step, and registration ends when the view detaches. The companion supplies confirmation
 * Maybes usable as before-hooks and a styling callback.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Context
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscriber
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.onCompleteSafely
import com.weltatix.jike.helper.onSuccessSafely
import com.weltatix.jike.helper.showDoubleCheckObs
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.view.widget.dialog.PactDialog
import com.weltatix.jike.view.widget.dialog.PlainStrategy
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.doOnDetach
import io.belvinor.jellow.R
import io.reactivex.Maybe
import io.reactivex.functions.Function
import org.greenrobot.eventbus.Subscribe

class TopicSubscribeButton(
    private val view: TextView,
    private val onBeforeSubscribe: (Topic) -> Maybe<Unit> = { Maybe.just(Unit) },
    private val onBeforeUnsubscribe: (Topic) -> Maybe<Unit> = { Maybe.just(Unit) },
    private val onSubscribeStatusChanged: (TextView, subscribe: Boolean) -> Unit = { _, _ -> },
    private val onClick: (Topic, TextView) -> Boolean = { _, _ -> false }
) {

    // Null until bindTopic, so clicks before binding do nothing.
    private var topic: Topic? = null

    // First is shown when subscribed, second otherwise; only updateButton reads it, so set it
    // before bindTopic.
    var statusTexts: Pair<String, String> = "已加入" to "加入"

    init {
        view.clicks()
            .subscribe {
                topic?.let { topic ->
                    if (!onClick(topic, view)) {
                        val actionType = TopicSubscriber.resolveStatus(topic)
                        subscribe(topic, actionType)
                    }
                }
            }
        TouchFeedback.attachTouchFeedback(view, ScaleTouchFeedback(0.95f))

        EventBusHelper.register(this)
        view.doOnDetach { EventBusHelper.unregister(this) }
    }

    fun bindTopic(topic: Topic) {
        this.topic = topic
        updateButton(topic.isSubscribed)
    }

    private fun subscribe(
        topic: Topic,
        action: Int
    ) {
        // action 0 means unsubscribe, anything else subscribes
        val (beforeAction, count) = when (action) {
            // The new count is computed up front, so 10 subscribers becomes 9, but it is written
            // only after the API emits.
            0 -> onBeforeUnsubscribe to topic.subscribersCount - 1
            else -> onBeforeSubscribe to topic.subscribersCount + 1
        }

        beforeAction(topic)
            .flatMapObservable {
                // The button shows the new state before the request finishes.
                updateButton(action != 0)
                TopicApi.changeSubscriptionDefault(topic, action)
            }
            .doOnNext {
                topic.subscribedStatusRawValue = action
                topic.setSubscribersCount(count)
                EventBusHelper.post(TopicEvent(topic, this))
            }
            .doOnError {
                // Restores the label from whatever state the topic holds at failure.
                updateButton(topic.isSubscribed)
            }
            .doOnSubscribe { view.isEnabled = false }
            .doAfterTerminate { view.isEnabled = true }
            .bindLifecycle(view)
            .subscribe()
    }

    private fun updateButton(isSubscribed: Boolean) {
        view.text = if (isSubscribed) statusTexts.first else statusTexts.second
        onSubscribeStatusChanged(view, isSubscribed)
    }

    @Subscribe
    fun onEvent(event: TopicEvent) {
        // The sender check skips this button's own posts, and the topic check limits updates to
        // the bound topic.
        if (event.sender != this && event.topic == topic) {
            bindTopic(event.topic)
        }
    }

    companion object {
        /**
         * Only the dialog's first result is taken; a false result becomes empty through
         * ConfirmResultMapper.
         */
        fun unsubscribeConfirm(context: Context): Maybe<Unit> =
            context.showDoubleCheckObs(
                context.getString(R.string.unsubscribe_topic_confirm),
                context.getString(R.string.subscription_menu_cancel_sub),
                context.getString(R.string.think_again)
            ).firstElement()
                .flatMap(ConfirmResultMapper)

        fun checkIntroAndConfirm(context: Context, topic: Topic): Maybe<Unit> {
            // Intros longer than 45 characters get a dialog first; shorter ones proceed at once.
            return if (topic.intro().length > 45) {
                Maybe.create { emitter ->
                    with(PlainStrategy("欢迎你的加入！", topic.intro())) {
                        confirmText = "我知道啦"
                        onConfirm = { emitter.onSuccessSafely(Unit) }
                        // Cancelling completes empty, so a subscribe chain using this stops before
                        // the API call.
                        onCancel = { emitter.onCompleteSafely() }

                        PactDialog.show(context, this)
                    }
                }
            } else Maybe.just(Unit)
        }

        fun setSubscribeStyle(view: TextView, subscribe: Boolean) {
            // Subscribed shows white text on a white stroke; otherwise dark gray text on a yellow
            // fill, both with the largest corner radius.
            val textColor = view.context.color(if (subscribe) R.color.white else R.color.text_dark_gray)
            view.setTextColor(textColor)
            if (subscribe) {
                ViewDecorator.newStroke(R.color.white)
                    .setStrokeWidth(1f)
                    .setCornerRadius(Float.MAX_VALUE)
                    .applyTo(view)
            } else {
                ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .setRadius(Float.MAX_VALUE)
                    .applyTo(view)
            }
        }

        private object ConfirmResultMapper : Function<Boolean, Maybe<Unit>> {
            override fun apply(confirmed: Boolean): Maybe<Unit> {
                return if (confirmed) Maybe.just(Unit) else Maybe.empty()
            }
        }
    }

}
