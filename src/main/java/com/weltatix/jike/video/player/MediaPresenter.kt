/*
 * Presenter for VideoContent. It forwards play-finish, progress and first-frame events to a
 * PlayStatsReporter built for the content. Loaded positions go to the registered progress handler.
 * The presenter is keyed by buildKey().
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.player.model.VideoUrl
import com.weltatix.jike.video.gesture.PlayStatsReporter
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.player.url.MediaUrlFactory

class MediaPresenter(
        val mediaUrlFactory: MediaUrlFactory
) : BasePresenter(mediaUrlFactory) {
    private val mediaHelper: PlayStatsReporter = PlayStatsReporter(mediaUrlFactory.getContentKey())

    init {
        // Each VideoUrl the factory emits is passed to the reporter, with its url asserted
        // non-null.
        urlFactory.subscribe { videoUrl: VideoUrl ->
            mediaHelper.setVideoUrl(videoUrl.url!!)
        }
    }

    override fun onPlayFinish(bySystem: Boolean, activityId: Int) {
        mediaHelper.onPlayFinish(bySystem, activityId)
    }

    override fun updateProgress(activityId: Int, progress: Int) {
        mediaHelper.updateProgress(activityId, progress)
    }

    override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {
        super.onVideoSizeChanged(width, height, pixelWidthHeightRatio)
        // Runs after the base handler has stored the ratio and flagged the video as loaded.
        mediaHelper.recordFirstFrame()
    }

    override fun onDataLoaded(positionKey: Any?, position: Long) {
        super.onDataLoaded(positionKey, position)
        // A null or non-VideoContent key is only logged, although the base call has already stored
        // the position.
        if (positionKey is VideoContent)
            VideoHandlerRegistry.progressHandler
                    .setPlayProgress(positionKey, position)
        else
            Logger.error("position should be instance of VideoMediable, but it is ${positionKey?.javaClass?.canonicalName}")
    }

    override fun getContentKey(): String {
        return mediaUrlFactory.getContentKey().buildKey()
    }

    override fun matches(content: Any): Boolean {
        // Matches by equality with the factory's content, not by the string from getContentKey.
        return (content is VideoContent
                && mediaUrlFactory.getContentKey() == content)
    }

}
