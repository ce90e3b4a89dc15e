/*
 * Builds a vertical section in code: a grey 14sp title from psl_title, then 15sp content text that
 * stays hidden until set. Both are added in the constructor, so views declared inside this layout
 * in XML are added after them and appear below.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

/**
 * One section of the profile tab: a title (attribute psl_title), the section's text
 * ([setContentText], hidden until set), then the views the layout puts inside it.
 */
class PersonalSectionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle = TextView(context)
    private val tvContent = TextView(context)

    init {
        orientation = VERTICAL
        // 15 dp on the sides and 12 dp at top and bottom, converted to pixels.
        setPadding(dip(15), dip(12), dip(15), dip(12))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tvTitle.setTextColor(context.color(R.color.jike_text_light_gray))
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tvContent.setTextColor(context.color(R.color.jike_text_dark_gray))
        tvContent.setPadding(0, dip(6), 0, 0)
        // Stays GONE until setContentText, so an unset section shows only its title.
        tvContent.visibility = View.GONE
        useAttrs(attrs, R.styleable.PersonalSectionLayout) {
            tvTitle.text = getString(R.styleable.PersonalSectionLayout_psl_title)
        }
        addView(tvTitle)
        addView(tvContent)
    }

    fun setContentText(text: String) {
        // Any string, even "", makes the content visible.
        tvContent.visibility = View.VISIBLE
        tvContent.text = text
    }
}
