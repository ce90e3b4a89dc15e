/*
 * List response type for User items. It adds no members, and @Keep keeps it through shrinking.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.user.User;

@Keep
public class UserListResponse extends ListResponse<User> {
}
