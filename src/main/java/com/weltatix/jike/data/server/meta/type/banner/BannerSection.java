/*
 * A ListRecommend whose elements are Banner items, adding nothing else.
 */
package com.weltatix.jike.data.server.meta.type.banner;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.recommend.ListRecommend;

@Keep
public class BannerSection extends ListRecommend<Banner> {
}
