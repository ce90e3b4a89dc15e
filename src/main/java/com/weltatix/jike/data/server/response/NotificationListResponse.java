/*
 * Fixes the ListResponse element type to Notification, giving notification list results a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.notification.Notification;

@Keep
public class NotificationListResponse extends ListResponse<Notification> {
}
