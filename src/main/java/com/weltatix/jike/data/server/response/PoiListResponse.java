/*
 * Fixes the ListResponse element type to Poi, giving list results of places a concrete class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.Poi;

@Keep
public class PoiListResponse extends ListResponse<Poi> {
}
