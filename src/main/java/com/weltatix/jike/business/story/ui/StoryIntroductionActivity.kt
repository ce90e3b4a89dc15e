/*
 * Introduces stories before the camera opens. The yellow enter button opens the camera page with
 * this activity's intent extras and records a story_guide click, while the back icon finishes the
 * activity. Both click streams are tied to the lifecycle through bindLifecycle. The current user's
 * background image, if there is one, fills the screen background, and the story_guide sid is
 * unbound from this activity once setup is done.
 */
package com.weltatix.jike.business.story.ui

import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.business.story.ui.presenter.StoryViewHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.jellow.R

import kotlinx.android.synthetic.main.activity_story_introduction.*

class StoryIntroductionActivity : ViewCacheActivity() {
    override fun getLayoutResId() = R.layout.activity_story_introduction

    override fun setupContent() {
        super.setupContent()

        ViewDecorator.newCornerFill(R.color.yellow).setRadius(Float.MAX_VALUE).bind(tvEnter)

        tvEnter.attachTouchFeedback(ScaleTouchFeedback())

        tvEnter.clicks().bindLifecycle(this)
                .subscribe {
                    Navigator.openCameraPage(this, true, intent.extras)
                    // The label is read when the button is clicked, so the tracked content is
                    // whatever text the button shows at that moment.
                    ServiceHub.statService.trackClickEvent("story_guide", mapOf(
                            "content" to tvEnter.text.toString()
                    ))
                }


        ivBack.clicks().bindLifecycle(this)
                .subscribe { finish() }

        UserManager.getInstance().backgroundImage?.let {
            StoryViewHelper.loadPictureInto(ivBackground, it)
        }
        ServiceHub.statService.unbindSid(this, "story_guide")
    }

    override fun initStatusBarState() {
        super.initStatusBarState()

        StatusBarUtils.padToolbar(ivBack)
    }

    override fun isStatusBarDarkText() = false

    companion object {
    }
}
