/*
 * Debug entry screen for video features, with all of its wiring done in setupContent. Two switches
 * read and write flags in the store service. Several buttons fetch fixed messages by id and open
 * the matching players, or open a separate debug video screen. Another button picks a video whose
 * result comes back in onActivityResult, where it is compressed to temporary files and the outcome
 * is logged. Two small forms save compression settings into DebugState and close the screen.
 */
package com.weltatix.jike.business.debug.ui.video

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.personalupdate.create.VideoCompressor
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.video.compress.VideoCompressQueue
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.view.widget.RgSettingTab
import io.belvinor.jellow.R

class DebugVideoEntryActivity : ViewCacheActivity() {

    @BindView(R.id.layVideoAutoPlay)
    lateinit var layVideoAutoPlay: RgSettingTab

    @BindView(R.id.layShowFirstFrameDuration)
    lateinit var layShowFirstFrameDuration: RgSettingTab

    @BindView(R.id.btnPlayVideo)
    lateinit var btnPlayVideo: View

    @BindView(R.id.btnPlayOriginalPostVideo)
    lateinit var btnPlayOriginalPostVideo: View

    @BindView(R.id.btnCompressVideo)
    lateinit var btnCompressVideo: View

    @BindView(R.id.etCompressByteKB)
    lateinit var etCompressByteKB: EditText

    @BindView(R.id.btnCompressKbOk)
    lateinit var btnCompressKbOk: View

    @BindView(R.id.etCompressWidth)
    lateinit var etCompressWidth: EditText

    @BindView(R.id.etCompressHeight)
    lateinit var etCompressHeight: EditText

    @BindView(R.id.btnCompressSizeOk)
    lateinit var btnCompressSizeOk: Button

    @BindView(R.id.btnDebugVideo)
    lateinit var btnDebugVideo: View

    override fun getLayoutResId() = R.layout.activity_debug_video_entry

    override fun setupContent() {
        super.setupContent()
        // The switch starts from the stored flag, defaulting to false, and each toggle writes back
        // under the same key; the two key strings must stay identical or the switch will not
        // reflect saved state.
        layVideoAutoPlay.setChecked(ServiceHub.storeService.getOrDefault("video_enable_debug_video_auto_play", false))
        layVideoAutoPlay.setSwCheckAction {
            ServiceHub.storeService().put("video_enable_debug_video_auto_play", it)
        }
        layShowFirstFrameDuration.setChecked(ServiceHub.storeService.getOrDefault("video_show_first_frame_duration", false))
        layShowFirstFrameDuration.setSwCheckAction {
            ServiceHub.storeService().put("video_show_first_frame_duration", it)
        }
        // Each click fetches one fixed message as an official message; flatMap lets a second click
        // start another request before the first finishes.
        RxView.clicks(btnPlayVideo).flatMap { MessageApi.getMessageByTarget("5947d67749207b0012f847d4", "OFFICIAL_MESSAGE") }
                .map { it as OfficialMessage }
                .subscribe({
                    Navigator.openVideoMessageWithCallback(this, null, it)
                }, {
                    Logger.log("play video failed $it")
                })

        // Same flow as above, but for a fixed original post, which is opened in the video list
        // screen.
        RxView.clicks(btnPlayOriginalPostVideo).flatMap { MessageApi.getMessageByTarget("5a9b81279046cd0011a897f5", "ORIGINAL_POST") }
                .map { it as OriginalPost }
                .subscribe({ Navigator.openVideoList(this, VideoListParam(it)) }, {
                    Logger.log("play video failed $it")
                })

        RxView.clicks(btnDebugVideo).subscribe { Navigator.startIntent(this, Intent(this, DebugVideoActivity::class.java)) }

        // compress
        RxView.clicks(btnCompressVideo).subscribe {
            // Opens the camera picker with no preselected items; the picked video arrives in
            // onActivityResult, which only acts on request code 2.
            Navigator.openCameraPick(this,
                    PictureChoice.createWithConfirm(emptyList(), 1).apply { allowDraft = true })
        }

        // Prefills the field with the previously saved value, if any.
        DebugState.selectedId?.let { etCompressByteKB.setText(it.toString()) }
        RxView.clicks(btnCompressKbOk).subscribe {
            // Example: "250" parses to 250, is within 100..600, and is saved before the screen
            // closes. "50", "abc" or an empty field yields null and shows the toast instead. The
            // let block ends with finish(), which returns Unit rather than null, so the toast
            // never follows a valid value.
            etCompressByteKB.text?.toString()?.toIntOrNull()
                    ?.takeIf { it in 100..600 }
                    ?.let {
                        DebugState.selectedId = it
                        finish()
                    } ?: Toaster.showText("Please input 100 ~ 600")

        }

        RxView.clicks(btnCompressSizeOk).subscribe {
            // An empty or non-numeric width or height aborts silently without changing DebugState.range.
            val widthSize = etCompressWidth.text.toString().takeIf { it.isNotEmpty() }?.toIntOrNull() ?: return@subscribe
            val heightSize = etCompressHeight.text.toString().takeIf { it.isNotEmpty() }?.toIntOrNull() ?: return@subscribe
            // Saved as a (width, height) pair; for example 720 and 1280 give (720, 1280). Unlike
            // the KB field, no range check is applied.
            DebugState.range = widthSize to heightSize
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results and any request other than the picker's code 2.
        if (resultCode == RESULT_OK && requestCode == 2) {
            data?.getParcelableExtra<VideoMeta>("videoPick")
                    ?.let {
                        // Output and cover each get their own temporary path from separate calls.
                        val outPath = VideoCompressor.createTempVideoPath()
                        val coverPath = VideoCompressor.createTempVideoPath()
                        val compressTask = VideoCompressor.createCompressTask(it, outPath, coverPath)
                        // Every value the queue reports through this lambda is logged. The output
                        // path is logged only on completion, and errors are logged by the
                        // subscriber.
                        VideoCompressQueue.compress(compressTask) {
                            Logger.log("compress $it")
                        }.doOnComplete {
                            Logger.log("success path $outPath")
                        }.subscribe({}, {
                            Logger.log("compress failed $it")
                        })
                    }
        }
    }

}
