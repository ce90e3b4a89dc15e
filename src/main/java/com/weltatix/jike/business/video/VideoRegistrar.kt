/*
 * Installs the app's implementations of the VideoHandlerRegistry hooks and the HEVC support
 * override, each as an anonymous object that forwards to app services such as MediaApi, the Room
 * database, ServiceHub statistics, Navigator, ViewAnimUtils and NetworkStatus. The registry holds
 * these objects only after registerAll runs, so it must run before video code uses them, and
 * calling it again replaces every handler with fresh instances.
 */
package com.weltatix.jike.business.video

import android.app.Activity
import android.content.Context
import android.view.View
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.business.video.ui.VideoFeedAutoPlayer
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.MediaApi
import com.weltatix.jike.model.room.RgAppDatabase
import com.weltatix.jike.network.NetworkStatus
import com.weltatix.jike.player.HevcSupport
import com.weltatix.jike.player.model.VideoUrl
import com.weltatix.jike.video.VideoAudioFocusHandler
import com.weltatix.jike.video.VideoEligibilityChecker
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoPlayerHandler
import com.weltatix.jike.video.VideoProgressHandler
import com.weltatix.jike.video.VideoShareHandler
import com.weltatix.jike.video.VideoTrackHandler
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.VideoViewHandler
import com.weltatix.jike.video.model.MediableRecord
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.VideoService
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.reactivex.Observable

object VideoRegistrar {

    @JvmStatic
    fun registerAll() {
        VideoHandlerRegistry.progressHandler = object : VideoProgressHandler {
            // Asks MediaApi for a playable URL, passing the trigger type under the "trigger" key
            // of the request parameters.
            override fun getPlayTriggers(mediable: VideoContent, triggerType: String): Observable<VideoUrl> {
                return MediaApi.processMediaWithH265(MediaParam(mediable, mapOf("trigger" to triggerType)))
            }

            // Reads the saved playback position through the database's video helper.
            override fun getPlayProgress(mediable: VideoContent): Observable<Long> {
                return RgAppDatabase.obtainDatabase().getVideoHelper().getPosition(mediable)
            }

            // Hands the position to the video helper as a record keyed by the mediable, to be
            // written on a background thread.
            override fun setPlayProgress(mediable: VideoContent, position: Long) {
                RgAppDatabase.obtainDatabase().getVideoHelper().insert(MediableRecord(mediable, position))
            }
        }

        VideoHandlerRegistry.trackHandler = object : VideoTrackHandler {
            override fun trackEvent(event: String) = ServiceHub.statService.trackEventOnly(event)

            override fun trackWithSid(trackable: Trackable, sid: String) { ServiceHub.statService.trackClick(trackable, sid) }

            // When the target is Trackable, props built from it are overlaid with params, so
            // caller values win on shared keys; otherwise params are sent unchanged. Either way
            // the event name is fixed to video_play_finish.
            override fun trackWithParams(any: Any, params: Map<String, Any>) {
                val props = (any as? Trackable)?.let {
                    ServiceHub.statService.buildPropsFromMap(it, params).toMutableMap().apply { putAll(params) }
                } ?: params
                ServiceHub.statService.trackEventMap("video_play_finish", props)
            }

            override fun trackEventType(type: String) {
                ServiceHub.statService.trackClickEvent("video_pip", mapOf("type" to type))
            }
        }

        VideoHandlerRegistry.shareHandler = object : VideoShareHandler {
            override fun shareVideo(context: Context, dest: String, o: Any?) {
                // Unknown destinations are ignored. The video_list and small_window branches need
                // o to be a VideoListParam and web needs a String, or the cast throws; share does
                // nothing unless context is an Activity and o is a Message.
                when (dest) {
                    "video_list" -> {
                        Navigator.openVideoList(context, o as VideoListParam)
                    }
                    "small_window" -> {
                        VideoService.startSmallWindow(context, o as VideoListParam)
                    }

                    "show_window_permission_dialog" -> {
                        DialogUtil.showNotifyWindowPermissionDialog(context, null)
                    }

                    "share" -> {
                        if (context is Activity && o is Message) {
                            Navigator.shareMessage(context, o)
                        }
                    }
                    "web" -> Navigator.openUrlAsync(context, o as String)

                }
            }
        }

        VideoHandlerRegistry.playerHandler = object : VideoPlayerHandler {
            override fun isPlayerSupported(): Boolean {
                // Playback is allowed only when the account service is enabled and the user's
                // autoPlayVideo preference is on.
                return ServiceHub.accountService.isEnabled && UserManager.getInstance().preferences.autoPlayVideo
            }

            override fun formatUrl(url: String?, maxWidth: Int, maxHeight: Int): String {
                return CountFormatter.ellipsize(url, maxWidth, maxHeight)
            }

            override fun getPlayerState(): Int = StatusBarUtils.getZeroHeight()
        }

        VideoHandlerRegistry.mediableHandler = object : VideoEligibilityChecker {
            // Only the item that VideoFeedAutoPlayer reports as current may play.
            override fun canPlayMediable(mediable: VideoContent) = VideoFeedAutoPlayer.isCurrent(mediable)
        }

        VideoHandlerRegistry.viewHandler = object : VideoViewHandler {
            override fun onViewAttached(view: View) {
                ViewAnimUtils.fadeIn(view)
            }

            override fun onViewDetached(view: View) {
                ViewAnimUtils.fadeOut(view)
            }

            override fun onViewAttachedAt(view: View, delayMillis: Int) {
                ViewAnimUtils.fadeIn(view, delayMillis)
            }

            override fun onViewDetachedAt(view: View, delayMillis: Int) {
                ViewAnimUtils.fadeOut(view, delayMillis)
            }

            override fun getViewCount(): Int {
                return 300
            }

        }
        // Listeners are registered with NetworkStatus and the enabled flag mirrors
        // NetworkStatus.isConnected.
        VideoHandlerRegistry.audioFocusHandler = object : VideoAudioFocusHandler {

            override fun removePlaybackListener(listener: ActionCallback<Boolean>) {
                NetworkStatus.removeListener(listener)
            }

            override fun addPlaybackListener(listener: ActionCallback<Boolean>) {
                NetworkStatus.addListener(listener)
            }

            override fun isAudioFocusEnabled() = NetworkStatus.isConnected
        }
        // Stored as a lambda, so the multi-surface check is re-run each time HevcSupport invokes
        // the override instead of being fixed at registration.
        HevcSupport.supportOverride = { VideoUtils.isMultiSurfaceEnabled() }
    }
}
