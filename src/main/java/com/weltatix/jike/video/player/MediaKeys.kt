/*
 * Joins id() and type() with no separator to form MediaPresenter's key.
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.data.client.ability.VideoContent

fun VideoContent.buildKey(): String {
    return id() + type()
}
