/*
 * Holds the selected sort as one index into two parallel arrays, display labels and sort keys; a
 * negative stored index reads back as 0.
 */
package com.weltatix.jike.business.main.ui.mytopics

class TopicSortOrder {

    var sortIndex: Int = 0
        get() = if (field < 0 || SORT_KEYS.size < field) 0 else field

    /**
     * 显示汉字
     */
    val sortLabel: String
        get() = sortLabels[sortIndex]

    val sortKey: String
        get() = SORT_KEYS[sortIndex]

    companion object {
        private val SORT_KEYS = arrayOf("DEFAULT", "SUBSCRIBE_TIME")
        val sortLabels = arrayOf("默认排序", "按加入时间排序")
    }
}
