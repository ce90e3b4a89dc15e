/*
 * Card message whose whole payload map converts into a RoofCardPayload of info lines, a score and
 * users. Validity depends entirely on that converted card rather than on the parent checks.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.data.client.ability.Validatable;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 屋顶卡片消息类型
 */
@Keep
public class RoofCardChatMessage extends ChatMessage {

    private RoofCardPayload roofCardPayload;

    public RoofCardPayload getRoofCard() {
        if (roofCardPayload == null) {
            // Converts the entire payload, not a sub-key; a null result is not cached, so the
            // conversion is retried on the next call.
            roofCardPayload = JsonUtil.convert(payload, RoofCardPayload.class);
        }
        return roofCardPayload;
    }

    @Override
    public boolean isValid() {
        // Replaces the parent check entirely, so no user field is required here.
        RoofCardPayload roofCard = getRoofCard();
        return roofCard != null && roofCard.isValid();
    }

    @Override
    protected String defaultDescription() {
        return "[屋顶卡片]";
    }

    @Keep
    public static class RoofCardPayload implements Validatable {
        public List<String> infos = new ArrayList<>();
        public Score score;
        public List<User> users = new ArrayList<>();

        @Override
        public boolean isValid() {
            // Valid only with a labelled score and at least two users; for example, one user fails
            // even with a good score.
            return score != null && score.isValid() && users.size() >= 2;
        }
    }

    @Keep
    public static class Score implements Validatable {
        public int value;
        public String label;

        @Override
        public boolean isValid() {
            // The numeric value is not checked; an empty or null label makes the score invalid.
            return !TextUtils.isEmpty(label);
        }
    }
}
