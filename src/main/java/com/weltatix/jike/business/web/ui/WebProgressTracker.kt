/*
 * Records the furthest reading ratio reached on a web page for a message, and reports it together
 * with whether the page's total length changed during loading.
 */
package com.weltatix.jike.business.web.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.Message

class WebProgressTracker(private val message: Message?) {

    private var totalProgress = 0
    private var dynamicLoad = false
    private var maxProgress = 0f
    private var completed = false

    init {
        // This event is sent only for a non-null message.
        message?.let { ServiceHub.statService.trackEventOnly("content_web_progress") }
    }

    fun markCompleted() {
        if (maxProgress > 0) {
            completed = true
        }
    }

    /**
     * Only the highest ratio is kept; for example, 300 of 1000 gives 0.3, and a later 200 of 1000
     * keeps 0.3. A change of total after a nonzero one marks the load as dynamic.
     */
    fun updateProgress(progress: Int, total: Int) {
        if (totalProgress != total) {
            if (totalProgress != 0) {
                dynamicLoad = true
            }
            totalProgress = total
        }
        val ratio = progress.toFloat() / total
        if (!completed && ratio > maxProgress) {
            maxProgress = ratio
        }
    }

    fun reportProgress() {
        message?.let {
            ServiceHub.statService.trackEventMap("content_web_progress", mapOf(
                    "content_id" to it.id,
                    "content_type" to it.type,
                    "page_name" to it.sourcePageName(),
                    "dynamic_load" to dynamicLoad,
                    "progress" to maxProgress
            ))
        }
    }
}
