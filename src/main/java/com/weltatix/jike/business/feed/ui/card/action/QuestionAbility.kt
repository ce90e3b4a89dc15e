/*
 * Wraps a Question as an ItemState. Type 0 maps to likes and type 1 to the answer count, while the
 * other wrappers use type 1 for comments.
 */
package com.weltatix.jike.business.feed.ui.card.action

import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Question

class QuestionAbility(private val question: Question) : ItemState {
    override fun getKey(): String
        = question.sourcePageName()

    override fun getLabel(): String
        = question.id

    /**
     * Types not listed here return 0. Type 6 can be read but cannot be written.
     */
    override fun getStateOf(type: Int): Int {
        var n = 0

        when (type) {
            0 -> n = question.likeCount

            1 -> n = question.answerCount

            6 -> n = question.shareRepostCount()
        }

        return n
    }

    override fun updateState(type: Int, n: Int) {
        when (type) {
            0 -> question.likeCount = n
            1 -> question.answerCount = n
        }
    }

    /**
     * Only the like flag (type 0) can be set. There is no collected flag, so type 3 always reads
     * false.
     */
    override fun setFlag(type: Int, flag: Boolean) {
        when (type) {
            0 -> question.liked = flag
        }
    }


    override fun isFlagged(type: Int): Boolean {
        when (type) {
            0 -> return question.liked
        }
        return false
    }

    override fun getHint(): String {
        return question.type
    }

}
