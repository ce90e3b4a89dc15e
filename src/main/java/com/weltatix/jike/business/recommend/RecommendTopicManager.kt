/*
 * Keeps a topic list in step with subscription changes. Subscribing fetches a similar topic and
 * inserts it right after the subscribed one; unsubscribing removes that inserted recommendation
 * unless it was itself subscribed. The link between a topic and its inserted recommendation is
 * topic.recommendTopic, set by SimilarTopicInserter and cleared on removal.
 */
package com.weltatix.jike.business.recommend

import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.SimilarTopic
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.TopicApi
import io.reactivex.functions.Consumer

object RecommendTopicManager {

    fun onSubscriptionChanged(host: ItemList<Topic>, topic: Topic) {
        // 订阅相关话题后，需要请求更多相似话题，并且插到列表指定的位置
        if (topic.isSubscribed) {
            // The current item ids are deduplicated and comma-joined, so ids a, b, a are sent as
            // "a,b".
            TopicApi.listSimilarTopics(topic.id, host.items.map { it.id }.distinct().joinToString(","))
                    .subscribe(SimilarTopicInserter(host, topic))
            return
        }

        // 取消订阅话题时，也需要从列表中移除相应的推荐话题
        topic.recommendTopic
                ?.takeUnless { it.isSubscribed }
                ?.run {
                    // If the recommendation is no longer in the list, indexOf gives -1 and only
                    // the reference below is cleared; otherwise the position is mapped through
                    // getItemSpan before removal.
                    host.items.indexOf(this)
                            .takeIf { it >= 0 }
                            ?.also { host.removeItemAt(host.getItemSpan(it)) }

                    topic.recommendTopic = null
                }
    }

    private class SimilarTopicInserter<T>(
            private val host: ItemList<Topic>,
            private val topic: Topic,
    ) : Consumer<T> {

        override fun accept(similarTopic: T) {
            // The consumer is generic, so each emission is cast to SimilarTopic.
            insertSimilarTopic(similarTopic as SimilarTopic)
        }

        fun insertSimilarTopic(similarTopic: SimilarTopic) {
            // Inserts right after the subscribed topic; if that topic has left the list, indexOf
            // is -1 and the insert lands at position 0.
            host.insertItem(host.items.indexOf(topic) + 1, similarTopic)
            topic.recommendTopic = similarTopic
        }
    }
}
