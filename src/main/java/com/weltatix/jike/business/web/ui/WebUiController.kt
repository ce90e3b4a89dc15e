/*
 * Builds a WebUiParam from the query parameters of an incoming link and of the page link nested in
 * its url parameter, then applies it to a WebUiHost. The parameters are gathered into a JSON
 * object and converted with JsonUtil. When the host is disabled, param stays null and applyToHost
 * does nothing.
 */
package com.weltatix.jike.business.web.ui

import android.net.Uri
import android.view.View
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.helper.UriUtils
import io.belvinor.android.sdk.core.util.putSilent
import io.reactivex.Observable
import org.json.JSONObject

/**
 * 将 URL 参数转化为 WebUiParam
 */
class WebUiController(private val host: WebUiHost, data: Uri) {

    var param: WebUiParam? = null
        private set

    init {
        if (host.isHostEnabled()) {
            val args = JSONObject()
            // fromIterable emits synchronously on subscription, so args is filled before the
            // nested url is read; missing values become empty strings.
            Observable.fromIterable(data.queryParameterNames)
                    .subscribe { args.putSilent(it to data.getQueryParameter(it).orEmpty()) }
            val url = UriUtils.unwrapRedirectUrl(data.getQueryParameter("url"))
            if (url != null) {
                val uri = Uri.parse(url)
                // The nested page's parameters are written after the outer ones.
                uri.queryParameterNames.forEach {
                    args.putSilent(it to uri.getQueryParameter(it).orEmpty())
                }
            }
            param = JsonUtil.fromJson(args.toString(), WebUiParam::class.java)
        }
    }

    fun applyToHost() = applyParam(host, param)

    companion object {

        fun applyParam(webUiHost: WebUiHost, param: WebUiParam?) {
            param?.apply {
                // Colors are set only when custom, and the disable flags are inverted into enable
                // calls.
                webUiHost.setHeaderVisibility(if (displayHeader()) View.VISIBLE else View.GONE)
                webUiHost.setFooterVisibility(if (displayFooter()) View.VISIBLE else View.GONE)
                if (hasCustomHeaderForegroundColor()) webUiHost.setHeaderForegroundColor(headerForegroundColor())
                if (hasCustomHeaderBackgroundColor()) webUiHost.setHeaderBackgroundColor(headerBackgroundColor())
                webUiHost.setPanBackEnabled(!disablePanBack())
                webUiHost.setLongPressEnabled(!disableLongPress())
                webUiHost.setHeaderShareIconVisible(displayHeaderShareIcon())
                webUiHost.setShadowVisible(displayShadow())
            }
        }
    }

}
