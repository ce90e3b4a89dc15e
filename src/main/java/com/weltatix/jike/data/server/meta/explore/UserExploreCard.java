/*
 * Explore card for a user with a list of their posts, empty on construction; the event properties
 * add the user's type and id.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户卡片
 */
@Keep
public class UserExploreCard extends ExploreCard {

    public User user;
    public List<Message> posts = new ArrayList<>();

    /**
     * user must be set before this runs, as user.type() and user.id() are read with no null check.
     */
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("content_type", user.type());
        param.put("content_id", user.id());
        return param;
    }
}
