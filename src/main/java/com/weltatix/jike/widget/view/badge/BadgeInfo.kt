/*
 * One badge: its Glide image source, a placement rect in fractions of the padded content, and the
 * drawable that is set once the image loads. Equality compares url alone.
 */
package com.weltatix.jike.widget.view.badge

import android.graphics.RectF
import android.graphics.drawable.Drawable

class BadgeInfo(val url: Any, val rectF: RectF) {
    var drawable: Drawable? = null

    override fun equals(other: Any?): Boolean {
        val badgeInfo = other as? BadgeInfo ?: return false
        return badgeInfo.url == url
    }

    /**
     * Values outside 0..1 reach past the content edge; for example, a right of 1.1 ends 10% of the
     * content width beyond it.
     */
    companion object {
        val middleRightRect: RectF = RectF(0.7f, 0.6f, 1.1f, 1f)
        val topRightRect: RectF = RectF(0.7f, 0f, 1.1f, 0.4f)
        val bottomRightRect: RectF = RectF(0.7f, 0.7f, 1.1f, 1.1f)
        val leftBottomRect: RectF = RectF(-0.1f, 0.7f, 0.3f, 1.1f)
    }
}
