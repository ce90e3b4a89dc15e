package com.weltatix.jike.core.log

import android.util.Log
import androidx.annotation.Keep
import com.weltatix.jike.core.ServiceHub
import timber.log.Timber

/**
 * 正式包的log输出实现, 将除verbose, debug, info, assert以外的log内容传到crash向上提交
 */
open class ReleaseTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, e: Throwable?) {
        // Only WARN and ERROR get past this check.
        if (priority in listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.ASSERT)) return
        // With no throwable, the message is wrapped in an exception so reportError always
        // receives a Throwable.
        ServiceHub.crashService.reportError(e ?: ReleaseLogException(message))
    }

    /**
     * Keeps this class's name through shrinking.
     */
    @Keep
    private inner class ReleaseLogException(message: String) : Exception(message)
}
