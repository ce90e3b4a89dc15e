/*
 * Pairs a video content with a float offset.
 */
package com.weltatix.jike.video.ui.list.contract

import com.weltatix.jike.data.client.ability.VideoContent

class VideoPosition(val mediable: VideoContent, val offset: Float)
