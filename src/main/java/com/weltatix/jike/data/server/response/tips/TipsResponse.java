/*
 * Binds SingleResponse to Tips, giving that payload a concrete, non-generic response class.
 */
package com.weltatix.jike.data.server.response.tips;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.tips.Tips;

@Keep
public class TipsResponse extends SingleResponse<Tips> {
}
