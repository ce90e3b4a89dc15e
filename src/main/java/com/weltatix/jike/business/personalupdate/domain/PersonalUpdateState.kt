/*
 * Pairs a send state with an optional response. The two-argument constructor converts any response
 * object through UpdateResponse.from. The one-argument form leaves the response null, which
 * getResponse then returns.
 */
package com.weltatix.jike.business.personalupdate.domain

import com.weltatix.jike.business.personalupdate.create.SendState
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse

class PersonalUpdateState {
    @JvmField
    val state: SendState
    private var response: UpdateResponse? = null

    constructor(state: SendState) {
        this.state = state
    }

    constructor(state: SendState, response: Any) {
        this.state = state
        this.response = UpdateResponse.from(response)
    }

    fun getResponse(): UpdateResponse? {
        return response
    }
}
