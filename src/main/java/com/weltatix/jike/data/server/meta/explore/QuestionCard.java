/*
 * Explore card for a question, with description and button text. Read tracking and the event
 * content fields come from the wrapped question, and the background picture falls back to the
 * question's first picture.
 */
package com.weltatix.jike.data.server.meta.explore;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.server.meta.type.message.Question;

import java.util.Map;

/**
 * 问答卡片
 */
@Keep
public class QuestionCard extends ExploreCard implements ReadTrackItem {

    public Question question;
    public String description;
    public String jumpButtonText;
    private String backgroundPicUrl;

    /**
     * An empty or null backgroundPicUrl falls back to the first picture of the question when
     * hasPic is true, else null; question must be non-null on that path.
     */
    public String getBackgroundPicUrl() {
        if (TextUtils.isEmpty(backgroundPicUrl)) {
            if (question.hasPic()) {
                return question.getPictures().get(0).picUrl;
            } else {
                return null;
            }
        } else {
            return backgroundPicUrl;
        }
    }

    /**
     * Adds the question's type and id as content_type and content_id on top of the ExploreCard
     * fields.
     */
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("content_type", question.type());
        param.put("content_id", question.id());
        return param;
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        return question.getReadExtraParams();
    }

    @Override
    public String getReadType() {
        return question.getReadType();
    }

    @Override
    public String getReadId() {
        return question.getReadId();
    }
}
