/*
 * Recommendation block holding one OfficialMessage, with SingleRecommend's reason and dislike
 * menu.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.OfficialMessage;

@Keep
public class RecommendOfficialMessage extends SingleRecommend<OfficialMessage> {
}
