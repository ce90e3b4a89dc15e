/*
 * Describes what a notification's action was performed on; isValid() accepts only the exact status
 * "NORMAL", so null or any other status is invalid.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.TypeNeo;

/**
 * Reference Item in server's Notification object
 */
@Keep
public class ReferenceItem extends TypeNeo {

    public String id;
    public String content;
    public String targetType;
    public String status;
    public String referenceImageUrl;

    public boolean isValid() {
        return "NORMAL".equals(status);
    }
}
