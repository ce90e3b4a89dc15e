/*
 * Fixes the SingleResponse payload type to Poi, giving a single place result a concrete class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.Poi;

@Keep
public class PoiResponse extends SingleResponse<Poi> {
}
