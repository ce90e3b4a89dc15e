/*
 * A CardView that reloads its card background color from a resource on each night-theme refresh.
 * Background, text color and night actions are otherwise delegated to a NightModeAttacher, and
 * click listeners pass through ClickGuard.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.cardview.R
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher
import io.belvinor.android.sdk.attr.useAttrs

class NightCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : CardView(context, attrs, defStyle), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher
    /**
     * Resource id of cardBackgroundColor; 0 means none was given as a resource reference.
     */
    private var cardBackgroundColorRes = 0

    init {
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
        // Read even in edit mode. A literal color such as #FFFFFF is not a resource reference, so
        // getResourceId returns 0 and refresh leaves the card color alone.
        useAttrs(attrs, R.styleable.CardView) {
            cardBackgroundColorRes =
                    getResourceId(R.styleable.CardView_cardBackgroundColor, 0)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        if (cardBackgroundColorRes != 0) {
            // Resolved anew on each refresh, so the color tracks the current configuration.
            setCardBackgroundColor(ContextCompat.getColor(context, cardBackgroundColorRes))
        }
        attacher.applyBackground()
        attacher.applyTextColor()
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        attacher.applyBackgroundColor(colorRes)
    }
}
