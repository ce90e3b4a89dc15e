/*
 * Binds ListResponse to FindUser, giving a list of found users a concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.finduser;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.finduser.FindUser;

@Keep
public class FindUserListResponse extends ListResponse<FindUser> {
}
