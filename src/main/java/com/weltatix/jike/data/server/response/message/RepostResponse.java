/*
 * Binds SingleResponse to Repost, giving a single repost its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.message;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.message.Repost;

@Keep
public class RepostResponse extends SingleResponse<Repost> {
}
