/*
 * Builds one HTML string from a capture passed in the intent and shows it in a single TextView.
 * The capture comes under the "data" key that HttpCaptureListAdapter uses. Free text from the
 * capture is escaped, so markup inside a URL or body shows literally instead of being parsed. The
 * header rows come from TextFormatter and the replay command from CurlFormatter.
 */
package com.weltatix.jike.watcher.module.http

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.global.support.CurlFormatter
import com.weltatix.jike.watcher.global.support.TextFormatter
import io.belvinor.jellow.R

/**
 * Shows one captured request: the call, its headers and bodies, and the curl command that
 * replays it.
 */
class HttpCaptureDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_http_capture_detail)
        val capture = intent.getParcelableExtra<HttpCapture>("data")
        // With no capture there is nothing to show, so the screen closes.
        if (capture == null) {
            finish()
            return
        }
        title = capture.path
        // For example, status 404 with message "Not Found" gives "Status: 404 Not Found"; a null
        // message leaves only the code and a trailing space.
        val html = StringBuilder()
                .append("<b>URL:</b> ").append(Html.escapeHtml(capture.url ?: "")).append("<br />")
                .append("<b>Method:</b> ").append(capture.method).append("<br />")
                .append("<b>Status:</b> ").append(capture.statusCode).append(' ').append(Html.escapeHtml(capture.message ?: "")).append("<br />")
                .append("<b>Start:</b> ").append(capture.requestStartTimeString).append("<br />")
                .append("<b>Duration:</b> ").append(capture.durationString).append("<br />")
                .apply { capture.error?.let { append("<b>Error:</b> ").append(Html.escapeHtml(it)).append("<br />") } }
                .append("<br /><b>Request headers</b><br />").append(TextFormatter.toHtmlRows(capture.getRequestHeaders()))
                .append("<br /><b>Request body</b><br />").append(Html.escapeHtml(capture.requestBody ?: ""))
                .append("<br /><br /><b>Response headers</b><br />").append(TextFormatter.toHtmlRows(capture.getResponseHeaders()))
                .append("<br /><b>Response body</b><br />").append(Html.escapeHtml(capture.responseBody ?: ""))
                .append("<br /><br /><b>curl</b><br />").append(Html.escapeHtml(CurlFormatter.toCurlCommand(capture)))
        // FROM_HTML_MODE_LEGACY turns each <br /> into a line break and renders <b> as bold.
        findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY)
    }
}
