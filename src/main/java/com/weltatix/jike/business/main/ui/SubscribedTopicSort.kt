/*
 * Stores the chosen sort for subscribed topics as an index into two parallel arrays, one of keys
 * and one of names. setSortType writes through ServiceHub.store, and sortType reads through
 * ServiceHub.storeService under the same key.
 */
package com.weltatix.jike.business.main.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger

/**
 * 记录已订阅话题的排序类型
 */
class SubscribedTopicSort {

    companion object SortTypeStore {
        private val sortKeys = arrayOf("sub_time", "sub_status")
        /**
         * Exposes the same array instance as sortKeys, so writing into it changes sortKeys too.
         */
        val sortKeyList: Array<String> = sortKeys
        private val sortKeyNames = arrayOf("SUBSCRIBE_TIME", "SUBSCRIBE_STATUS")

        fun setSortType(index: Int) {
            ServiceHub.store.put("subscribed_topic_sort_type", index)
        }

        val sortType: Int
            get() {
                val index = (ServiceHub.storeService.getOrDefault("subscribed_topic_sort_type", 0) as Number).toInt()
                // Stored values above 1 are logged and clamped: a saved 2 reads back as 1, giving
                // "SUBSCRIBE_STATUS". A missing value reads as 0.
                return if (index > 1) {
                    Logger.instance.e("error: MyTopicHelper saved index is $index")
                    1
                } else {
                    index
                }
            }

        val sortKeyName: String
            get() = sortKeyNames[sortType]
    }
}
