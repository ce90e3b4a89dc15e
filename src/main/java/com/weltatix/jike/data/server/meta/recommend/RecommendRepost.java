/*
 * Recommendation block holding one Repost, with SingleRecommend's reason and dislike menu.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.Repost;

@Keep
public class RecommendRepost extends SingleRecommend<Repost> {
}
