/*
 * Tags each Message in a feed response with the popular section's read extra parameters. Items
 * that are not a Message fail the safe cast and are skipped.
 */
package com.weltatix.jike.business.personalupdate.ui

import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import io.reactivex.functions.Consumer

object ExtraParamApplier : Consumer<TypeNeoListResponse> {

    override fun accept(response: TypeNeoListResponse) {
        response.data.mapNotNull { it as? Message }.forEach {
            it.addReadExtraParam(PopularPersonalUpdateActivity.extraParams())
        }
    }
}
