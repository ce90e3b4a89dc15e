/*
 * Binds SingleResponse to CoupleStatus, giving that status its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.couple;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.couple.CoupleStatus;

@Keep
public class CoupleStatusResponse extends SingleResponse<CoupleStatus> {
}
