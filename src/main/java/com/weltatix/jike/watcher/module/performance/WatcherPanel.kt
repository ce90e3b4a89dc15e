/*
 * Binds an overlay's text views to three monitors, each created and started as the panel is
 * constructed, and stops them all in dispose. The frame-rate and memory texts update on every
 * report. A page change updates the page and network texts and hides the whole panel on excluded
 * pages.
 */
package com.weltatix.jike.watcher.module.performance

import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.core.util.DisplayUtil
import io.belvinor.jellow.R
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import java.text.DecimalFormat
import java.util.regex.Pattern

class WatcherPanel(private val rootView: ViewGroup) {

    private val context = rootView.context
    private val fpsView: TextView = rootView.findViewById(R.id.tv_fps)
    private val memoryView: TextView = rootView.findViewById(R.id.tv_memory)
    private val networkView: TextView = rootView.findViewById(R.id.tv_network_env)
    private val activityView: TextView = rootView.findViewById(R.id.tv_current_activity)

    /**
     * E.g. 60 formats as 60.0 fps and 12.3456 as 12.35 MB. The -1.0 memory failure value shows as
     * -1.00 MB.
     */
    private val fpsFormat = DecimalFormat("#.0' fps'")
    private val memoryFormat = DecimalFormat("#0.00' MB'")

    private val fpsCounter = FpsCounter().apply {
        callback = { i -> fpsView.text = fpsFormat.format(i) }
        start()
    }

    private val memoryMonitor = MemoryMonitor(context).apply {
        callback = { i -> memoryView.text = memoryFormat.format(i) }
        start()
    }

    private val pageMonitor = CurrentPageMonitor().apply {
        // find matches a substring, so any name containing Debug, such as DebugActivity, hides the
        // panel.
        callback = { pageName ->
            rootView.setVisibleOrGone { !excludedPattern.matcher(pageName).find() }
            activityView.text = pageName
            networkView.text = DisplayUtil.env
        }
        start()
    }

    fun dispose() {
        fpsCounter.dispose()
        memoryMonitor.dispose()
        pageMonitor.dispose()
    }

    companion object {
        // 排除名单，当前页在名单内时 面板不可见
        private val excludedPattern = Pattern
                .compile("SimpleDetailContent|HttpCaptureDetail|Debug|ViewFragment")
    }

}
