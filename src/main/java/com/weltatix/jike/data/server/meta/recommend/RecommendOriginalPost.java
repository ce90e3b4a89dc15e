/*
 * Recommendation block holding one OriginalPost, with SingleRecommend's reason and dislike menu.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

@Keep
public class RecommendOriginalPost extends SingleRecommend<OriginalPost> {
}
