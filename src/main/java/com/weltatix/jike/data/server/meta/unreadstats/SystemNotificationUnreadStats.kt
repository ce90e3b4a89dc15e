package com.weltatix.jike.data.server.meta.unreadstats

import androidx.annotation.Keep

/**
 * The answer of the system notification unread request; nothing reads its fields.
 */
@Keep
class SystemNotificationUnreadStats
