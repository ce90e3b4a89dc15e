package com.weltatix.jike.model.api

import io.reactivex.Observable

/**
 * Account calls under the names the profile pages use; see [AccountApi].
 */
object RxAccount {

    /**
     * Edits one profile field, e.g. ("industries", ids).
     */
    @JvmStatic
    fun editProfile(key: String, value: Any): Observable<Any> = AccountApi.editProfileField(key, value)
}
