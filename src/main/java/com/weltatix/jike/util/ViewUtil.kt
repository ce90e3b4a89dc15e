/*
 * createEmptyView builds a new TextView on each call and uses the container only for its context.
 * It does not add the view to the container.
 */
package com.weltatix.jike.util

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

object ViewUtil {

    /**
     * A centred grey text filling the container's width, for lists with nothing to show.
     */
    @JvmStatic
    fun createEmptyView(container: ViewGroup, text: String): View {
        val context = container.context
        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            // The same dip(40) value pads all four sides.
            val padding = context.dip(40)
            setPadding(padding, padding, padding, padding)
            // The size is in sp, so it follows the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(context.color(R.color.jike_text_light_gray))
            this.text = text
        }
    }
}
