package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.explore.CalendarCard

/**
 * Platform share row for calendar cards, with no behavior of its own.
 */
class CalendarCardShareHelper(activity: Activity) : PlatformShareHelper<CalendarCard>(activity)
