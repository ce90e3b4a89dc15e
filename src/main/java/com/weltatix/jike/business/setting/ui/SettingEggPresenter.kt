/*
 * Drives the settings page's hidden mascot easter egg. It binds the mascot and illustration images
 * and loads both through RgGlideRequests, and it plays the Yellow.mp3 asset on the shared
 * AudioPlayer when the mascot is tapped. The asset is prepared only when the shared player is
 * idle. The presenter also writes the app name plus a fixed build label into tvBuild.
 */
package com.weltatix.jike.business.setting.ui

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.fragment_setting.view.*

/**
 * 彩蛋 , 即默默唤醒果果
 */
class SettingEggPresenter(container: View) {

    @BindView(R.id.iv_guoguo)
    lateinit var ivGuoguo: ImageView

    @BindView(R.id.iv_create)
    lateinit var ivCreate: ImageView

    private val context: Context = container.context
    // The MediaPlayer belongs to the shared AudioPlayer, so its state carries over from earlier
    // presenter instances.
    private val mediaPlayer: MediaPlayer = AudioPlayer.getPlayer()

    init {
        ButterKnife.bind(this, container)

        try {
            // Only an idle player is given the asset, so recreating the screen does not prepare it
            // again; any exception from opening or preparing is caught and ignored.
            if (AudioPlayer.isIdle()) {
                val fileDescriptor = ServiceHub.getApplication().assets.openFd("Yellow.mp3")
                AudioPlayer.prepare(fileDescriptor)
            }
        } catch (e: Exception) {
        }

        RgGlideRequests.with(context).load(R.drawable.illustration_guoguo).intoImageView(ivGuoguo)
        RgGlideRequests.with(context).load(R.drawable.illustration_created_on_earth).intoImageView(ivCreate)
        val clicks = RxView.clicks(ivGuoguo).map(AnyToUnit)
        clicks.subscribe {
            // A tap while the player is playing restarts playback from position 0; a tap while it
            // is not playing calls prepareAsync on the shared player.
            if (isSoundEnabled()) {
                mediaPlayer.seekTo(0)
            } else {
                mediaPlayer.prepareAsync()
            }
        }

        // 设置 build version
        val tvBuild = container.tvBuild
        // The label is the app_name string followed by a fixed build suffix.
        tvBuild.text = context.getString(R.string.app_name) + " 8.0.0(871)"
    }

    private fun isSoundEnabled(): Boolean {
        return AudioPlayer.isPlaying()
    }
}
