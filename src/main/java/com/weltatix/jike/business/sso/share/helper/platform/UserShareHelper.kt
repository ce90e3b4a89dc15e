/*
 * Platform share row for users, with no behavior of its own.
 */
package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.user.User

class UserShareHelper(activity: Activity) : PlatformShareHelper<User>(activity)
