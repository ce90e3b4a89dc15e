/*
 * Parameterizes SingleResponse with UserWrapper and adds no members of its own.
 */
package com.weltatix.jike.hybrid.open.data.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.hybrid.open.data.meta.UserWrapper;

@Keep
public class UserResponse extends SingleResponse<UserWrapper> {
}
