/*
 * Holds global, replaceable video hooks, each starting as an inert default. The fields are plain
 * vars, so callers get whichever implementation is assigned when they read the field. Anything
 * read before assignment gets the defaults. These return empty or zero results, report the player
 * as unsupported and refuse playback, yet report audio focus as enabled.
 */
package com.weltatix.jike.video

import android.content.Context
import android.view.View
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.model.VideoUrl
import io.reactivex.Observable

object VideoHandlerRegistry {
    /**
     * VideoUtils reads these fields on each call rather than caching them, so a later assignment
     * takes effect on the next call.
     */
    var progressHandler: VideoProgressHandler = NoOpVideoProgressHandler()

    var trackHandler: VideoTrackHandler = NoOpVideoTrackHandler()

    var shareHandler: VideoShareHandler = NoOpVideoShareHandler()

    var playerHandler: VideoPlayerHandler = NoOpVideoPlayerHandler()

    var mediableHandler: VideoEligibilityChecker = NoOpVideoEligibilityChecker()

    var viewHandler: VideoViewHandler = NoOpVideoViewHandler()

    var audioFocusHandler: VideoAudioFocusHandler = NoOpVideoAudioFocusHandler()


    class NoOpVideoProgressHandler : VideoProgressHandler {
        // Emits a single 0, so a caller starts from the beginning; setPlayProgress drops the
        // value.
        override fun getPlayProgress(mediable: VideoContent): Observable<Long> {
            return Observable.just(0L)
        }

        override fun setPlayProgress(mediable: VideoContent, progress: Long) {
        }

        override fun getPlayTriggers(mediable: VideoContent, triggerType: String): Observable<VideoUrl> {
            // Completes at once without emitting any VideoUrl.
            return Observable.empty()
        }
    }

    class NoOpVideoTrackHandler : VideoTrackHandler {
        override fun trackWithSid(trackable: Trackable, sid: String) {
        }

        override fun trackWithParams(any: Any, params: Map<String, Any>) {
        }

        override fun trackEvent(event: String) {
        }

        override fun trackEventType(type: String) {
        }
    }

    class NoOpVideoShareHandler : VideoShareHandler {
        override fun shareVideo(context: Context, dest: String, host: Any?) {
        }
    }

    class NoOpVideoPlayerHandler : VideoPlayerHandler {
        /**
         * While this default is in place, VideoUtils.isTargetVideoEnabled and
         * isVideoEnabledForPlayer both return false.
         */
        override fun isPlayerSupported(): Boolean {
            return false
        }

        override fun getPlayerState(): Int {
            return 0
        }

        override fun formatUrl(url: String?, width: Int, height: Int): String {
            // A null url becomes an empty string; width and height are ignored.
            return url ?: ""
        }
    }

    class NoOpVideoEligibilityChecker : VideoEligibilityChecker {
        override fun canPlayMediable(mediable: VideoContent): Boolean {
            // Refuses every item.
            return false
        }
    }

    class NoOpVideoViewHandler : VideoViewHandler {
        override fun onViewAttached(view: View) {
        }

        override fun onViewDetached(view: View) {
        }

        override fun onViewAttachedAt(view: View, index: Int) {
        }

        override fun onViewDetachedAt(view: View, index: Int) {
        }

        override fun getViewCount(): Int {
            return 0
        }
    }

    class NoOpVideoAudioFocusHandler : VideoAudioFocusHandler {
        override fun isAudioFocusEnabled(): Boolean {
            // Returns true, unlike the other negative defaults.
            return true
        }

        override fun addPlaybackListener(listener: ActionCallback<Boolean>) {
        }

        override fun removePlaybackListener(listener: ActionCallback<Boolean>) {
        }
    }
}
