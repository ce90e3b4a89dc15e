/*
 * A tab text view whose night-theme refresh first runs the parent's refresh and then reapplies the
 * text color through its attacher.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.DaTextView

class TabTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : DaTextView(context, attrs, defStyleAttr) {

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        attacher.applyTextColorSafely()
    }
}
