/*
 * Single-item response type carrying a UserAvatarStatus. It adds no members, and @Keep keeps it
 * through code shrinking.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.user.UserAvatarStatus;

@Keep
public class UserAvatarStatusResponse extends SingleResponse<UserAvatarStatus> {
}
