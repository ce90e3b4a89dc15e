/*
 * Specializes SingleResponse with ExploreDataContainer as its type argument, making a concrete
 * class with no generic parameter.
 */
package com.weltatix.jike.data.server.response.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.explore.ExploreDataContainer;

@Keep
public class ExploreCardResponse extends SingleResponse<ExploreDataContainer> {
}
