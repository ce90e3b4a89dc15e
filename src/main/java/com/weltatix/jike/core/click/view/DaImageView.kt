/*
 * An image view whose click listener is guarded through ClickGuard and whose night-mode look is
 * driven by a NightModeAttacher. The disable_shadow attribute seeds disableShadow, which is copied
 * to the attacher at construction and again by setNeedImageShadow. refreshNightTheme applies tint
 * from the attacher's own flag, then applies the background and notifies the attacher. The
 * attacher is created only outside edit mode, so any method that reaches it there hits an unset
 * lateinit and throws.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher
import io.belvinor.android.sdk.attr.useAttrs

open class DaImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr), NightBackgroundView {

    /**
     * Left unset in edit mode; every night-mode method below reads it.
     */
    protected lateinit var attacher: NightModeAttacher
    protected var disableShadow = false

    init {
        useAttrs(attrs, R.styleable.DaImageView) {
            // Defaults to false, so the shadow stays on unless the layout turns it off.
            disableShadow = getBoolean(R.styleable.DaImageView_disable_shadow, false)
        }
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
            attacher.isShadowDisabled = disableShadow
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // The lambda hands the possibly wrapped listener to the base setter, so the override does
        // not call itself.
        ClickGuard.wrapClickListener({ l -> super.setOnClickListener(l) }, l)
    }

    fun setNeedImageShadow(needShadow: Boolean) {
        // Stored inverted, so setNeedImageShadow(false) keeps refreshNightTheme from re-enabling
        // the shadow.
        disableShadow = !needShadow
        attacher.isShadowDisabled = disableShadow
    }

    override fun refreshNightTheme() {
        // refreshNightTheme only turns the shadow back on; it never turns it off, so it does not
        // undo setNeedImageShadow(false).
        if (!disableShadow) {
            attacher.isShadowDisabled = false
        }
        // Passes the attacher's flag rather than disableShadow, so tint follows whatever the flag
        // holds after the step above.
        attacher.applyTint(attacher.isShadowDisabled)
        attacher.applyBackground()
        attacher.notifyNightModeChanged()
        invalidate()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes res: Int) = attacher.applyBackgroundColor(res)
}
