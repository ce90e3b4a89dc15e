/*
 * Wraps a TypeNeo item taken out of a response object.
 */
package com.weltatix.jike.business.personalupdate.nav

import com.weltatix.jike.core.domain.SingleResponse
import com.weltatix.jike.data.server.meta.type.TypeNeo

class UpdateResponse(val item: TypeNeo) {

    companion object {
        /**
         * Returns null unless response is a SingleResponse whose data is a TypeNeo; the as? casts
         * give null instead of throwing.
         */
        fun from(response: Any): UpdateResponse? {
            val singleResponse = response as? SingleResponse<*>
            val typeNeo = singleResponse?.data as? TypeNeo ?: return null
            return UpdateResponse(typeNeo)
        }
    }
}
