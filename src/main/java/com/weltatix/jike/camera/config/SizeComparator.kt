/*
 * Orders sizes by area, smallest first; 640x480 and 480x640 compare as equal.
 */
package com.weltatix.jike.camera.config

import android.util.Size

object SizeComparator : Comparator<Size> {

    override fun compare(o1: Size, o2: Size): Int {
        return compareArea(o1, o2)
    }

    /**
     * 用宽 x 高计算面积
     */
    internal fun compareArea(o1: Size, o2: Size): Int {
        return o1.compareTo(o2)
    }
}
