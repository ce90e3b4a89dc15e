/*
 * Wraps an Answer as an ItemState so shared action widgets can read and change its counts and
 * flags by integer type. Every read and write goes straight to the wrapped answer, so other
 * holders of the same Answer object see the changes.
 */
package com.weltatix.jike.business.feed.ui.card.action

import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Answer

class AnswerAbility(private val answer: Answer) : ItemState {
    val isVotedDown: Boolean
        get() = answer.isVoteTendDown

    override fun getKey(): String
        = answer.sourcePageName()

    override fun getLabel(): String
        = answer.id

    /**
     * Types not listed here return 0. Type 0 reads the up-vote count, but updateState writes that
     * same count under type 4, so readers and writers use different keys.
     */
    override fun getStateOf(type: Int): Int {
        var n = 0
        when (type) {
            0 -> n = answer.upVoteCount

            1 -> n = answer.commentCount

            6 -> n = answer.shareRepostCount()
        }
        return n
    }

    override fun updateState(type: Int, n: Int) {
        when (type) {
            1 -> answer.commentCount = n

            4 -> answer.upVoteCount = n
        }
    }

    override fun isFlagged(type: Int): Boolean {
        when (type) {
            // Flagged for any vote that is not neutral, whether up or down.
            4 -> return !answer.isVoteTendNeutral

            3 -> return answer.collected
        }
        return false
    }

    /**
     * Only the collected flag (type 3) can be set. Other types are ignored.
     */
    override fun setFlag(type: Int, flag: Boolean) {
        when (type) {
            3 -> answer.collected = flag
        }
    }

    override fun getHint(): String {
        return "ANSWER"
    }

}
