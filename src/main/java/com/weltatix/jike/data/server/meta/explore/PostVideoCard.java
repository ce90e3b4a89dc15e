package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

/**
 * 视频动态卡片
 */
@Keep
public class PostVideoCard extends PostCard {

}
