/*
 * Holds the user response and the portrait cards that PersonalCacheStore saves and loads for the
 * personal tab header.
 */
package com.weltatix.jike.business.personal.domain

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.response.user.UserResponse

@Keep
class PersonalCache {
    var userResponse: UserResponse? = null
    var cards: List<BasePortraitCard> = arrayListOf()

    companion object {
        fun create(userResponse: UserResponse, cards: List<BasePortraitCard>) = PersonalCache().apply {
            this.userResponse = userResponse
            this.cards = cards
        }
    }
}
