/*
 * Carries the unread-notification count with the latest description, an id and a pop-up flag, and
 * offers an empty instance and a pop-up-gated count.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.data.client.ClientItem;

@Keep
public class NotificationUnreadStats extends ClientItem {

    public int unreadCount;

    /**
     * Gson reads the JSON key latestNotificationDescription into this field; it defaults to empty
     * text.
     */
    @SerializedName("latestNotificationDescription")
    public String description = "";

    public String id;

    public boolean withPopUp;

    public static NotificationUnreadStats empty() {
        NotificationUnreadStats notificationUnreadStats = new NotificationUnreadStats();
        notificationUnreadStats.unreadCount = 0;
        return notificationUnreadStats;
    }

    public boolean available() {
        return unreadCount > 0;
    }

    public int unreadCountWithPopup() {
        // Returns the count only when withPopUp is set; otherwise zero even with unread items.
        return withPopUp ? unreadCount : 0;
    }

    @Override
    public String toString() {
        return "NotificationUnreadStats{" +
                "unreadCount=" + unreadCount +
                ", id='" + id + '\'' +
                ", withPopUp=" + withPopUp +
                '}';
    }
}
