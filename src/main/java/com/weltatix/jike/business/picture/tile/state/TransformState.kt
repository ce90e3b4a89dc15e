/*
 * Holds a scale and a translation, which reset sets back to zero.
 */
package com.weltatix.jike.business.picture.tile.state

import android.graphics.PointF

class TransformState(var scale: Float = 0F, val translation: PointF = PointF()) {
    fun reset(){
        scale = 0F
        translation.set(PointF())
    }
}
