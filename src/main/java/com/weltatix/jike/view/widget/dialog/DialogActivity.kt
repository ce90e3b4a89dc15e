/*
 * Shows a payload-driven dialog inside its own activity: the DialogPayload carried under
 * "dialog_payload" in the launching intent goes to DialogUtil, and page-name queries are answered
 * on behalf of the activity underneath.
 */
package com.weltatix.jike.view.widget.dialog

import android.os.Bundle
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.data.server.meta.DialogPayload
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.activity.ViewCacheActivity

class DialogActivity : ViewCacheActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogPayload: DialogPayload = intent.getParcelableExtra("dialog_payload")
        DialogUtil.showPayloadDialog(this, dialogPayload) {
            finishWithoutAnimation()
        }
    }

    /**
     * Reports the previous tracked activity's page name when that activity is an
     * RgGenericActivity, otherwise an empty string; getSourcePageName works the same way.
     */
    override fun getCurrentPageName(): String {
        return (ActivityTracker.instance.getPreviousActivity(this) as? RgGenericActivity<*>)?.getCurrentPageName()
                ?: ""
    }

    override fun getSourcePageName(): String {
        return (ActivityTracker.instance.getPreviousActivity(this) as? RgGenericActivity<*>)?.getSourcePageName()
                ?: ""
    }
}
