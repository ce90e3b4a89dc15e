/*
 * Binds SingleResponse to ContactsInfo, giving that payload its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.finduser;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.finduser.ContactsInfo;

@Keep
public class ContactsInfoResponse extends SingleResponse<ContactsInfo> {
}
