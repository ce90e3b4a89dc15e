package com.weltatix.jike.core.contract

import android.app.Application

/**
 * Every call is a no-op by default, so reporting errors without a real implementation drops them
 * silently.
 */
interface ErrorReporter : Component {

    /**
     * to upload error
     */
    fun reportError(e: Throwable) {
    }

    /**
     * to init error collect
     */
    fun init(context: Application) {
    }

    /**
     * to set user id
     */
    fun setUserId(id: String) {
    }

    /**
     * to set message extra key and value
     */
    fun withExtra(key: String, any: Any?): ErrorReporter {
        // Returning this lets callers chain several withExtra calls before reportError.
        return this
    }

    class ErrorReporterImpl : ErrorReporter
}
