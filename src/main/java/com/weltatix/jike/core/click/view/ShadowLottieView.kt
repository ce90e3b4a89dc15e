/*
 * A LottieAnimationView that darkens every animation layer with a color filter while night mode is
 * on, unless shadow is turned off by the disable_shadow attribute or by setNeedImageShadow. The
 * filter lives in a Lottie value callback that checks disableShadow and NightHelper.isNightMode on
 * each request. As a result, the flag and the current mode decide the outcome at draw time.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.LottieValueCallback
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.night.NightModeAttacher
import io.belvinor.android.sdk.attr.useAttrs

class ShadowLottieView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LottieAnimationView(context, attrs, defStyle), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    /**
     * Set from XML in init and by setNeedImageShadow; read by refreshNightTheme and the filter
     * callback.
     */
    private var disableShadow = false
    /**
     * Built once at construction from NightModeAttacher's tintColor and tintMode.
     */
    private val shadowColorFilter =
            PorterDuffColorFilter(NightModeAttacher.tintColor, NightModeAttacher.tintMode)

    init {
        // Runs before the attacher is created, so disableShadow is already known when the filter
        // is registered.
        useAttrs(attrs, R.styleable.DaImageView) {
            disableShadow = getBoolean(R.styleable.DaImageView_disable_shadow, false)
        }
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
            // The filter is registered even if disable_shadow is set; its callback darkens layers
            // only while night mode is on and shadow is not disabled.
            applyNightFilter()
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    fun setNeedImageShadow(needShadow: Boolean) {
        disableShadow = !needShadow
        // Mirrored to the attacher too; this needs the attacher, so it is only valid outside edit
        // mode.
        attacher.isShadowDisabled = disableShadow
    }

    override fun refreshNightTheme() {
        if (!disableShadow) {
            applyNightFilter()
        }
        attacher.applyBackground()
        attacher.applyTextColor()
        attacher.notifyNightModeChanged()
        // Forces a redraw so the callback is asked again for the current mode.
        invalidate()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        attacher.applyBackgroundColor(colorRes)
    }

    // Applies the shadow filter to every layer while night mode is on.
    private fun applyNightFilter() {
        addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                object : LottieValueCallback<ColorFilter>() {
                    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter? {
                        if (!disableShadow && NightHelper.isNightMode(context)) {
                            return shadowColorFilter
                        }
                        return null
                    }
                })
    }
}
