/*
 * Binds the ListResponse base to Banner elements, giving list results of banners a concrete,
 * non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.banner.Banner;

@Keep
public class BannerListResponse extends ListResponse<Banner> {
}
