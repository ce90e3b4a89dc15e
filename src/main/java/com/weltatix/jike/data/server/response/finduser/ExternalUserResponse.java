/*
 * Binds SingleResponse to ExternalUsers, giving that payload its own concrete, non-generic
 * response class.
 */
package com.weltatix.jike.data.server.response.finduser;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.finduser.ExternalUsers;

@Keep
public class ExternalUserResponse extends SingleResponse<ExternalUsers> {
}
