/*
 * Fixes the ListResponse element type to Bulletin, giving bulletin list results a concrete class.
 */
package com.weltatix.jike.data.server.response.bulletin;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.Bulletin;

@Keep
public class BulletinListResponse extends ListResponse<Bulletin> {
}
