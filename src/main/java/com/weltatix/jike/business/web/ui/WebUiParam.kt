/*
 * Holds web UI settings read from a page payload. Flags are stored as strings and parsed with
 * toBoolean, so any value other than a case-insensitive "true" reads as false. Header colors are
 * parsed with Color.parseColor and fall back to app colors when absent. @Keep keeps the class and
 * its members from being removed or renamed by code shrinking.
 */
package com.weltatix.jike.business.web.ui

import android.graphics.Color
import androidx.annotation.Keep
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

@Keep
class WebUiParam {

    protected var headerBackgroundColor: String? = null
    protected var headerForegroundColor: String? = null
    protected var displayHeader = "true"
    protected var displayFooter = "true"
    protected var displayHeaderShareIcon = "true"
    protected var disablePanBack = "false"
    protected var disableLongPress = "false"
    protected var displayShadow = "true"
    protected var hookBackPress = "false"// 是否劫持返回键

    /**
     * Resolved from application resources each time an instance is constructed.
     */
    private val defaultForegroundColor = ServiceHub.application.color(R.color.jike_text_dark_gray)
    private val defaultBackgroundColor = ServiceHub.application.color(R.color.white)

    /**
     * A string that Color.parseColor cannot read throws IllegalArgumentException rather than
     * falling back to the default.
     */
    fun headerForegroundColor() = headerForegroundColor?.let { Color.parseColor(it) } ?: defaultForegroundColor

    fun headerBackgroundColor() = headerBackgroundColor?.let { Color.parseColor(it) } ?: defaultBackgroundColor

    fun displayHeader() = displayHeader.toBoolean()

    fun displayFooter() = displayFooter.toBoolean()

    /**
     * Compares the resolved ints, so a page that sends the same color as the default counts as not
     * custom.
     */
    fun hasCustomHeaderForegroundColor() = headerForegroundColor() != defaultForegroundColor

    /**
     * For example, a background of "#FFFFFF" gives false here whenever R.color.white resolves to
     * opaque white.
     */
    fun hasCustomHeaderBackgroundColor() = headerBackgroundColor() != defaultBackgroundColor

    fun displayHeaderShareIcon() = displayHeaderShareIcon.toBoolean()

    fun disablePanBack() = disablePanBack.toBoolean()

    fun disableLongPress() = disableLongPress.toBoolean()

    fun displayShadow() = displayShadow.toBoolean()

    fun hookBackPress() = hookBackPress.toBoolean()

}
