/*
 * Wraps a single NoviceChannel in the shared single-item response type.
 */
package com.weltatix.jike.data.server.meta.guide;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;

@Keep
public class NoviceChannelResponse extends SingleResponse<NoviceChannel> {
}
