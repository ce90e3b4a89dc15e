/*
 * Wraps two shortcut endpoints: adding or removing a topic from shortcuts, and reading the list of
 * topped shortcuts. The toggle picks the add or remove path from the topic's current flag. When a
 * response arrives, it flips the flag, broadcasts change events and records a click. Nothing is
 * sent until the caller subscribes to the returned Observable.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.chat.message.TopicHolder
import com.weltatix.jike.business.web.model.ShortcutKey
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.ShortcutsTopping
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.ShortcutsToppingResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.network.HttpFactory
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object ShortcutsApi {

    @JvmStatic
    fun toggleTopicShortcut(topic: Topic): Observable<*> {
        // Captured before the request, so the path, the new flag and the tracked type all come
        // from the same state; for example, inShortcuts false posts to the add path, then sets it
        // true and tracks "topping".
        val isAdd = !topic.inShortcuts
        return HttpFactory.newRgHttp(SuccessResponse::class.java)
                .param("id", topic.id)
                .post(if (isAdd) "/shortcuts/management/topic/add" else "/shortcuts/management/topic/remove")
                .doOnNext(Consumer<SuccessResponse> {
                    // Runs only on a successful emission, so a failed request leaves the topic's
                    // flag and events untouched.
                    topic.inShortcuts = isAdd
                    postTopicChanged(topic)
                    ServiceHub.statService.trackClickArgs(PageTrack.of("shortcuts", topic.currentPageName())
                            .addParams(mapOf("type" to if (isAdd) "topping" else "cancel_topping",
                                    "content_type" to "TOPIC",
                                    "content_id" to topic.id)))
                })
    }

    @JvmStatic
    fun postTopicChanged(topic: Topic) {
        EventBusHelper.post(ShortcutKey.shortcuts())
        EventBusHelper.post(TopicHolder(topic))
    }

    fun fetchToppingShortcuts(): Observable<ShortcutsTopping> {
        return HttpFactory.newRgHttp(ShortcutsToppingResponse::class.java)
                .get("/shortcuts/listTopping")
                .map(ShortcutsToppingMapper)
    }

    /**
     * Unwraps the response by returning its data field unchanged.
     */
    private object ShortcutsToppingMapper : Function<ShortcutsToppingResponse, ShortcutsTopping> {
        override fun apply(response: ShortcutsToppingResponse): ShortcutsTopping {
            return response.data
        }
    }
}
