/*
 * Draws one chosen child, named by the styleable attribute at index 0, after all its siblings so
 * that it sits on top, while the other children keep their relative order.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IdRes
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.click.view.NightLinearLayout
import io.belvinor.android.sdk.attr.useAttrs

class LinearDrawOrderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : NightLinearLayout(context, attrs, defaultStyle) {

    @IdRes
    private var drawOrderViewId: Int = View.NO_ID
    private var drawOrderIndex: Int = -1

    init {
        // Without this flag, getChildDrawingOrder is never consulted.
        isChildrenDrawingOrderEnabled = true
        useAttrs(attrs, AppResources.styleable.LinearDrawOrderLayout) {
            drawOrderViewId = getResourceId(0, View.NO_ID)
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        // The child's index is looked up once, on the first draw, and then cached.
        if (drawOrderIndex < 0 && drawOrderViewId > 0) {
            drawOrderIndex = findViewById<View>(drawOrderViewId)?.let { indexOfChild(it) } ?: -1
        }
        // Throws when no id is set, or when the found view is not a direct child and indexOfChild
        // returns -1.
        if (drawOrderIndex == -1) throw IllegalStateException("cant find id:$drawOrderViewId index")
        // With 4 children and drawOrderIndex 1, drawing positions 0, 1, 2 and 3 map to children 0,
        // 2, 3 and 1.
        return when {
            drawOrderIndex > drawingPosition -> drawingPosition
            drawingPosition != childCount - 1 -> drawingPosition + 1
            else -> drawOrderIndex
        }
    }
}
