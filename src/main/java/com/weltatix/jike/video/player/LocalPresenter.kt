/*
 * Presenter for a local video. It matches only a String equal to the factory's content key and
 * reports that key as its own.
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.video.player.url.LocalUrlFactory

class LocalPresenter(
        private val localUrlFactory: LocalUrlFactory
) : BasePresenter(localUrlFactory) {

    override fun matches(content: Any): Boolean {
        return content is String && content == localUrlFactory.getContentKey()
    }

    override fun getContentKey(): String {
        return localUrlFactory.getContentKey()
    }
}
