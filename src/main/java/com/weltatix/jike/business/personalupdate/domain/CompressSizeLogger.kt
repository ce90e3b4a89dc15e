/*
 * Logs a video's size before and after compression as an RxJava consumer whose emitted item is
 * ignored.
 */
package com.weltatix.jike.business.personalupdate.domain

import com.weltatix.jike.core.log.Logger
import io.reactivex.functions.Consumer

import java.io.File

class CompressSizeLogger(
        private val meta: VideoMeta,
        private val compressPath: String) : Consumer<Any> {
    override fun accept(t: Any) {
        // Integer division by 1,000,000 truncates, so 2,500,000 bytes logs as 2M.
        val originalVideoLength = File(meta.path).length() / 1000000
        val compressVideoLength = File(compressPath).length() / 1000000
        Logger.log("Compress success! before:${originalVideoLength}M after:$compressVideoLength M")
    }
}
