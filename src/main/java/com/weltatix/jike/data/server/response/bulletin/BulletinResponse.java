/*
 * Fixes the SingleResponse payload type to Bulletin, giving a single bulletin result a concrete
 * class.
 */
package com.weltatix.jike.data.server.response.bulletin;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.Bulletin;

@Keep
public class BulletinResponse extends SingleResponse<Bulletin> {
}
