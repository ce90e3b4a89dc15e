/*
 * These are two direct forwards to UserApi, and their arguments reach it unchanged, null ones
 * included.
 */
package com.weltatix.jike.model.api

import android.os.Bundle
import com.weltatix.jike.data.server.response.AvatarGreetResponse
import com.weltatix.jike.data.server.response.user.UserListResponse
import io.reactivex.Observable

/**
 * User lists under the names the user and setting pages call them by; see [UserApi].
 */
object RxUser {

    /**
     * path, paging key, username and extra go to UserApi.getUserList in the same order.
     */
    @JvmStatic
    fun getUserList(path: String, loadMoreKey: Any?, username: String?, extra: Bundle?): Observable<UserListResponse> =
            UserApi.getUserList(path, loadMoreKey, username, extra)

    @JvmStatic
    fun avatarGreetList(): Observable<AvatarGreetResponse> = UserApi.getAvatarGreetList()
}
