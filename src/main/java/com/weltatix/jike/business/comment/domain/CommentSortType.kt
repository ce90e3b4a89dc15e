/*
 * Defines the comment sort options, which add themselves to a shared list as they are built so
 * values() and findByIndex can find them.
 */
package com.weltatix.jike.business.comment.domain

class CommentSortType(val value: String, val index: Int, val eventType: String) {

    companion object {
        /**
         * Must stay declared above the instances, because each instance's init appends to this
         * list.
         */
        private val values = arrayListOf<CommentSortType>()

        val sortByLikes = CommentSortType("LIKES", 0, "sort_by_heat")
        val sortByTime = CommentSortType("TIME", 1, "sort_by_time")

        @JvmStatic
        fun values() = values

        fun findByIndex(index: Int) = values.firstOrNull { it.index == index }
                ?: throw IllegalArgumentException("Illegal index $index")
    }

    init {
        values.add(this)
    }
}
