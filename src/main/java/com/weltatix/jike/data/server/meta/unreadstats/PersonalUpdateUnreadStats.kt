package com.weltatix.jike.data.server.meta.unreadstats

import androidx.annotation.Keep

/**
 * The answer of the personal update unread request; nothing reads its fields.
 */
@Keep
class PersonalUpdateUnreadStats
