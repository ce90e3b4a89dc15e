/*
 * Holds the prompt text for each action and maps a given prompt text back to its lower-case action
 * type name.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import com.weltatix.jike.core.util.Nulls;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class DcLoginToast {

    /**
     * type 对应字段
     */
    private final transient Map<String, String> actionTypeMap = new HashMap<>();

    /**
     * Field initialisers run top to bottom, so every later field copies OTHER's default text; a
     * value set for OTHER after construction does not change the others.
     */
    public String OTHER = "登录后更多精彩";
    public String LIKE = OTHER;
    public String COMMENT = OTHER;
    public String REPOST = OTHER;
    public String POST = OTHER;
    public String FOLLOW = OTHER;
    public String CHAT = OTHER;
    public String STORY = OTHER;
    public String COMMENT_STORY = OTHER;

    /**
     * Builds the reverse map on the first call only, so it reflects the field values at that
     * moment. Prompts sharing the same text share one key and the later put wins: with all
     * defaults equal, every key collapses into the one text and the result is "other".
     */
    public String type(String toast) {
        if (actionTypeMap.isEmpty()) {
            actionTypeMap.put(LIKE, "like");
            actionTypeMap.put(COMMENT, "comment");
            actionTypeMap.put(REPOST, "repost");
            actionTypeMap.put(POST, "post");
            actionTypeMap.put(FOLLOW, "follow");
            actionTypeMap.put(CHAT, "chat");
            actionTypeMap.put(STORY, "story");
            actionTypeMap.put(COMMENT_STORY, "comment_story");
            actionTypeMap.put(OTHER, "other");
        }

        return Nulls.stringOrEmpty(actionTypeMap.get(toast));
    }
}
