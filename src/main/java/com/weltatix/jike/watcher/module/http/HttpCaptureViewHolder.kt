/*
 * Inflates one list row and fills it from an HttpCapture. The capture's status picks a single
 * color, shared by the status code text and its rectangle, and sets the visibility of the error
 * text and the progress bar. The code, method and path, start time and duration texts are then
 * filled in from the capture.
 */
package com.weltatix.jike.watcher.module.http

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import io.belvinor.android.sdk.attr.color
import java.util.Locale

class HttpCaptureViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_http_item, parent, false)) {
    private val tvCode = itemView.findViewById<TextView>(R.id.jwatcher_tv_code)
    private val tvPath = itemView.findViewById<TextView>(R.id.jwatcher_tv_path)
    private val tvStart = itemView.findViewById<TextView>(R.id.jwatcher_tv_start)
    private val tvDuration = itemView.findViewById<TextView>(R.id.jwatcher_tv_duration)
    private val tvError = itemView.findViewById<TextView>(R.id.jwatcher_tv_error)
    private val codeRect = itemView.findViewById<View>(R.id.jwatcher_code_rect)
    private val progressBar = itemView.findViewById<View>(R.id.progressbar)

    fun bind(httpCapture: HttpCapture) {
        // Every branch assigns this color, and every bind sets it, so a recycled row never keeps a
        // previous capture's color.
        val color: Int

        // Captures in any other status, including Requested, are shown in the neutral text color
        // with no error.
        when (httpCapture.status) {
            HttpCapture.Status.Complete -> {
                tvError.visibility = View.GONE
                // A valid code shows green, or yellow when overtimeWarning reports a slow call. An
                // invalid code uses the accent color, the same as a failure.
                color = if (httpCapture.isValidStatusCode) {
                    ContextCompat.getColor(itemView.context, if (httpCapture.overtimeWarning()) R.color.jike_yellow else R.color.jike_green)
                } else {
                    itemView.context.color(R.color.colorAccent)
                }
            }
            HttpCapture.Status.Failed -> {
                tvError.visibility = View.VISIBLE
                tvError.text = httpCapture.error
                color = itemView.context.color(R.color.colorAccent)
            }
            else -> {
                tvError.visibility = View.GONE
                // tvDuration's color is never changed in bind, so this reuses the layout's default
                // text color.
                color = tvDuration.currentTextColor
            }
        }
        // The progress bar is shown only while the capture is still in the requested state.
        progressBar.visibility = if (httpCapture.status == HttpCapture.Status.Requested) View.VISIBLE else View.GONE
        tvCode.setTextColor(color)
        codeRect.setBackgroundColor(color)
        // The status code is formatted as a plain decimal number with a fixed locale, whatever the
        // status.
        tvCode.text = String.format(Locale.CHINA, "%d", httpCapture.statusCode)
        tvPath.text = String.format(Locale.CHINA, "[%s] %s", httpCapture.method, httpCapture.path)
        tvStart.text = httpCapture.requestStartTimeString
        tvDuration.text = httpCapture.durationString
    }
}
