/*
 * Fixes the ListResponse element type to SystemNotification, giving system notification list
 * results a concrete, non-generic class of their own.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.notification.SystemNotification;

@Keep
public class SystemNotificationListResponse extends ListResponse<SystemNotification> {
}
