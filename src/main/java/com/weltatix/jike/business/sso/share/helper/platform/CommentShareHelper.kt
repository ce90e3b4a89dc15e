package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.type.message.Comment

/**
 * Platform share row for comments, with no behavior of its own.
 */
class CommentShareHelper(activity: Activity) : PlatformShareHelper<Comment>(activity)
