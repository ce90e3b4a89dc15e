/*
 * Holds a lazily computed check for any regular decoder that lists video/hevc, plus a flag and an
 * override hook that the video renderer reads.
 */
package com.weltatix.jike.player

import android.media.MediaCodecList

object HevcSupport {
    var hevcSupported = false
    var supportOverride: () -> Boolean = { false }

    @JvmStatic
    val supportH265 by lazy {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any {
            !it.isEncoder && it.supportedTypes.contains("video/hevc")
        }
    }
}
