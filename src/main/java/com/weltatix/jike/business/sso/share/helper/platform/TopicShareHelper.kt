/*
 * Platform share row for topics, with no behavior of its own.
 */
package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import com.weltatix.jike.data.server.meta.topic.Topic

class TopicShareHelper(activity: Activity) : PlatformShareHelper<Topic>(activity)
