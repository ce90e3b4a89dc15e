/*
 * Every read of userProfileIndustries calls ConfigApi again, so each access gets a new Observable
 * rather than a stored one.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.meta.user.Industry
import io.reactivex.Observable

/**
 * Settings lists under the name the profile pages read them by; see [ConfigApi].
 */
object RxSettings {

    @JvmStatic
    val userProfileIndustries: Observable<List<Industry>>
        get() = ConfigApi.getUserProfileIndustries()
}
