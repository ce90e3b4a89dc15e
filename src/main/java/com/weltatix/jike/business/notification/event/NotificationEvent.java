/*
 * Bus event wrapping one Notification; NotificationAdapter flips stopped on rows whose target
 * matches it.
 */
package com.weltatix.jike.business.notification.event;

import com.weltatix.jike.data.server.meta.type.notification.Notification;

public class NotificationEvent {
    public Notification notification;

    public NotificationEvent(Notification notification) {
        this.notification = notification;
    }
}
