package com.weltatix.jike.business.picture.tile.state

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * 每一个区域, 即瓦片, 的状态(金字塔的一片)
 */
class TileState {
    // SourceRect，原图坐标系
    lateinit var sRect: Rect
    // ViewRect, 视图坐标系
    lateinit var vRect: Rect
    //Region 金字塔下的区域(加载的是该的区域)
    lateinit var fileTRect: Rect
    // 2的n次方
    var sampleSize: Int = 0
    /**
     * Decoded pixels for this tile; null until loaded or after release.
     */
    var bitmap: Bitmap? = null
    var animating: Boolean = false
    var dirty: Boolean = false
}
