/*
 * A host contract driven by WebUiController.applyParam, adding header, footer, shadow and gesture
 * setters to WebViewHost.
 */
package com.weltatix.jike.business.web.ui

interface WebUiHost : WebViewHost {
    fun setHeaderVisibility(visibility: Int)
    fun setHeaderForegroundColor(color: Int)
    fun setHeaderBackgroundColor(color: Int)

    fun setHeaderShareIconVisible(visible: Boolean)
    fun setShadowVisible(visible: Boolean)

    fun setFooterVisibility(visibility: Int)

    fun setLongPressEnabled(enabled: Boolean)
    fun setPanBackEnabled(enabled: Boolean)
}
