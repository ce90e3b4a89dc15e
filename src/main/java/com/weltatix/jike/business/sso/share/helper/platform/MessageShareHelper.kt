package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.type.message.Message

/**
 * Platform share row for messages, with no behavior of its own.
 */
class MessageShareHelper(activity: Activity) : PlatformShareHelper<Message>(activity)
