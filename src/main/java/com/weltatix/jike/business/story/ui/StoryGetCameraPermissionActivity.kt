/*
 * Keeps the camera page closed until camera and storage permissions are granted. Tapping the
 * yellow button asks the permission service, and only a granted result opens the camera page with
 * this activity's intent extras. The click streams and the permission request are all tied to the
 * activity lifecycle through bindLifecycle, and the back icon finishes the activity.
 */
package com.weltatix.jike.business.story.ui

import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.jellow.R

import kotlinx.android.synthetic.main.activity_story_get_camera_permission.*

class StoryGetCameraPermissionActivity : ViewCacheActivity() {
    override fun getLayoutResId() = R.layout.activity_story_get_camera_permission

    override fun initStatusBarState() {
        super.initStatusBarState()

        StatusBarUtils.padToolbar(ivBack)
    }

    override fun setupContent() {
        super.setupContent()

        // Float.MAX_VALUE as the radius asks for the largest corner rounding the decorator can
        // give the button.
        ViewDecorator.newCornerFill(R.color.yellow).setRadius(Float.MAX_VALUE).bind(tvGetPermission)

        tvGetPermission.attachTouchFeedback(ScaleTouchFeedback())

        tvGetPermission.clicks().bindLifecycle(this)
                .subscribe {
                    // The spread operator passes each permission in the array as a separate
                    // vararg, and a false result leaves the user on this screen.
                    ServiceHub.permissionService.request(this, *PermissionUtil.cameraStoragePermissions)
                            .bindLifecycle(this)
                            .subscribe { hasPermission ->
                                if (hasPermission) {
                                    Navigator.openCameraPage(this, true, intent.extras)
                                }
                            }
                }

        ivBack.clicks().bindLifecycle(this)
                .subscribe { finish() }
    }

    override fun isStatusBarDarkText() = false
}
