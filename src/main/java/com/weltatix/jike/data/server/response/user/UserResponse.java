/*
 * Plain holder for a user result: the User, a relation message, enabled feature names, tracking
 * tags and a registration flag. All of these are public fields that callers read directly.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class UserResponse {
    public String relationMessage;
    public User user;
    /**
     * Starts empty rather than null, as trackTags does, so a new instance can be iterated without
     * a null check.
     */
    public List<String> enabledFeatures = new ArrayList<>();
    public Map<String, Object> trackTags = new HashMap<>();
    public boolean isRegister = false;
}
