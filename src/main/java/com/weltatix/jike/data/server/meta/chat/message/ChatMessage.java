/*
 * Base model shared by every chat message kind: subclasses keep their content in the untyped
 * payload map and override isValid and defaultDescription. getDescription picks the preview text
 * from description first, then from status, then from the subclass default. retain moves
 * client-only state onto another instance, equals matches by localId or server id, and compareTo
 * sorts newest first.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.data.client.ability.Retainable;
import com.weltatix.jike.data.client.ability.Validatable;
import com.weltatix.jike.data.client.ClientItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息体类型
 */
@Keep
public class ChatMessage extends ClientItem implements Validatable, Retainable, Comparable<ChatMessage> {
    /**
     * 成功
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * 加载中
     */
    public static final int STATUS_LOADING = 1;
    /**
     * 发送失败
     */
    public static final int STATUS_ERROR = -1;
    /**
     * Client-side identifier; when both messages carry one, equals compares only this and ignores
     * id.
     */
    public String localId;
    public String id;
    public String conversationId;
    //type 默认为空字符串
    public String type = "";
    public String conversationType;
    //用于给用户显示的摘要描述
    public String description;
    public Map<String, Object> payload = new HashMap<>();
    public DateTime createdAt = DateTime.now();
    public Map<String, String> conversationStatusMap = new ArrayMap<>();
    /**
     * Holds one of the STATUS_ constants; getDescription reads it only while description is empty.
     */
    public int status = STATUS_SUCCESS;
    public boolean shouldShowTimestamp;
    public String ref;
    public boolean isMentioned;

    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> result = super.eventProperties();
        result.put("content_id", id);
        result.put("content_type", type);
        return result;
    }

    @Override
    public void retain(Retainable appModelObj) {
        // An exact class match is required rather than instanceof, so a subclass instance never
        // receives these fields; values are copied from this object onto the argument.
        if (appModelObj.getClass().equals(getClass())) {
            ChatMessage message = (ChatMessage) appModelObj;
            message.localId = localId;
            message.shouldShowTimestamp = shouldShowTimestamp;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) o;
            // For example, localId "a" against "a" is equal even if the ids differ; if either
            // localId is null, the ids are compared, and two null ids count as equal.
            if (localId != null && message.localId != null) {
                return localId.equals(message.localId);
            }
            return TextUtils.equals(id, message.id);
        }
        return super.equals(o);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int compareTo(ChatMessage message) {
        // The operands are swapped, so sorting puts later createdAt values first.
        return message.createdAt.compareTo(createdAt);
    }

    /**
     * 有描述时优先用描述，否则按发送状态显示，再否则用默认描述
     */
    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            // Any status other than loading or error, unknown values included, falls through to
            // the subclass default.
            switch (status) {
                case STATUS_LOADING:
                    return "[发送中…]";
                case STATUS_ERROR:
                    return "[发送失败]";
                case STATUS_SUCCESS:
                default:
                    //如果业务层没有自定义描述，就用默认的
                    return defaultDescription();
            }
        } else {
            //如果业务层给出了描述，就用业务层的
            return description;
        }
    }

    /**
     * 默认的描述， 各个业务层想要自定义描述的话，需要重写此方法
     */
    protected String defaultDescription() {
        return "";
    }

}
