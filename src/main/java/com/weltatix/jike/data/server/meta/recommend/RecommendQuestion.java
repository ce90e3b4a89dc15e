/*
 * Recommendation block holding one Question, with SingleRecommend's reason and dislike menu.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.Question;

@Keep
public class RecommendQuestion extends SingleRecommend<Question> {
}
