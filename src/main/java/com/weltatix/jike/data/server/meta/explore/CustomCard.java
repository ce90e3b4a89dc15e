/*
 * Explore card with a title, text content, background picture address and link address.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

/**
 * 自定义卡片
 */
@Keep
public class CustomCard extends ExploreCard {

    public String title;
    public String content;
    public String backgroundPicUrl;
    public String url;
}
