package com.weltatix.jike.core.log

/**
 * Logs this throwable as Logger.logThrowable does.
 */
fun Throwable.logError() = Logger.logThrowable(this)
