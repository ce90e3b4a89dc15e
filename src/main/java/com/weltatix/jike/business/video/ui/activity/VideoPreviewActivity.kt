/*
 * Plays a local video file in a preview layout and lets the user go back or confirm. checkIntent
 * takes the path from the "url" extra and a need_response flag. Back always closes with a zoom
 * animation. Confirm closes the same way, but when a response is wanted it first posts a
 * PickOptions event and closes 300 ms later. Playback of the stored path starts on every onResume.
 */
package com.weltatix.jike.business.video.ui.activity

import android.content.Intent
import butterknife.BindView
import com.weltatix.jike.business.picture.options.PickOptions
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.video.ui.preview.LocalPreviewLayout
import io.belvinor.jellow.R

class VideoPreviewActivity : ViewCacheActivity() {

    private lateinit var videoPath: String
    private var needResponse = false
    @BindView(R.id.lay_preview)
    lateinit var layPreview: LocalPreviewLayout

    override fun checkIntent(intent: Intent): Boolean {
        val path = intent.getStringExtra("url")
        needResponse = intent.getBooleanExtra("need_response", false)
        // A null or empty url returns false before videoPath is assigned. Every later use of the
        // lateinit path therefore depends on this check passing.
        if (path != null && path.isNotEmpty()) {
            videoPath = path
            return true
        }
        return false
    }

    override fun getLayoutResId() = R.layout.activity_video_preview

    override fun isStatusBarDarkText() = false

    override fun setupContent() {
        super.setupContent()
        layPreview.setStatusBarHeight(DisplayUtil.statusBarHeight)
        layPreview.observeBackClicks().subscribe {
            finishWithZoomAnimation()
        }
        layPreview.observeOkClicks().subscribe {
            if (needResponse) {
                // A PickOptions event is posted only when the caller asked for a response. Width,
                // height and mute come from the click.
                val options = PickOptions.create(videoPath, it.width, it.height, it.muted)
                EventBusHelper.post(options)
                // The close is deferred 300 ms after posting the event, while the no-response
                // branch below closes immediately.
                postDelayed({ finishWithZoomAnimation() }, 300)
            } else {
                finishWithZoomAnimation()
            }
        }
        // reset is called only in the no-response mode, the same case in which confirm simply
        // closes the page.
        if (!needResponse) {
            layPreview.reset()
        }
        StatusBarUtils.setTransparentNavigationBar(this)
    }

    override fun onResume() {
        super.onResume()
        layPreview.play(videoPath)
    }

    override fun onPause() {
        super.onPause()
        layPreview.register()
    }

}
