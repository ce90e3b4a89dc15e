/*
 * Recommendation block holding one Answer, with SingleRecommend's reason and dislike menu.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.Answer;

@Keep
public class RecommendAnswer extends SingleRecommend<Answer> {
}
