package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.chat.Conversation

/**
 * Platform share row for conversations, with no behavior of its own.
 */
class ConversationShareHelper(activity: Activity) : PlatformShareHelper<Conversation>(activity)
