/*
 * Full-screen activity that shows a transparent web view for the URL in the intent extra "url",
 * with no transition animations on open or close. checkIntent stores the URL that setupContent
 * later loads. Back presses go to the web view, and the web view closes the activity through the
 * WebViewHost callback.
 */
package com.weltatix.jike.business.web.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.weltatix.jike.business.web.hybrid.JsGate
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.jellow.R

class FullWebActivity : ViewCacheActivity() {
    private var url: String = ""
    private lateinit var webView: JikeWebView

    override fun checkIntent(intent: Intent): Boolean {
        url = intent.getStringExtra("url") ?: ""
        return url.isNotEmpty()
    }

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun getLayoutResId() = R.layout.activity_full_webview

    class FullWebActivityHybridCallback : JsGate

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the enter transition is suppressed from the start.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
    }

    override fun setupContent() {
        super.setupContent()
        webView = JikeWebView(this, object : WebViewHost {
            override fun closeWebView() {
                this@FullWebActivity.finishWithoutAnimation()
            }
        }, FullWebActivityHybridCallback())
        findViewById<FrameLayout>(R.id.layContainer).addView(webView)

        // The view and its background drawable are made transparent so the layout behind shows
        // through wherever the page draws nothing.
        webView.alpha = 1f
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.background?.alpha = 0
        webView.loadUrl(url)
    }

    override fun finish() {
        // Routes every finish call through the no-animation variant.
        finishWithoutAnimation()
    }

    override fun onBackPressed() {
        // super is not called, so the activity closes on back only if the web view's own handling
        // closes it.
        webView.onBackPressed()
    }
}
