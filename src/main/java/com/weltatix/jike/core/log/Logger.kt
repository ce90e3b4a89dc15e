/*
 * Routes the app's logging through Timber and chooses, once at startup, between a debug tree and a
 * release tree. The debug tree adds the thread name and caller location to each message and writes
 * it to Logcat. The release tree hands the message to ReleaseTree only when the calling thread
 * first marked the next log with enableNextLog. Both trees pass every message to the optional
 * callback first. The Logger object and TaggedLogger are static and instance facades over one
 * shared TaggedLogger, whose one-shot flags are kept per thread.
 */
package com.weltatix.jike.core.log

import com.weltatix.jike.core.ServiceHub
import timber.log.Timber

object Logger {
    /**
     * The single instance behind every static member, so a flag set through Logger.enableNextLog
     * is seen by the release tree.
     */
    private val taggedLogger = TaggedLogger()

    /**
     * Each call plants one more tree, and Timber sends every log to every planted tree, so calling
     * this twice gives doubled output.
     */
    @JvmStatic
    fun plantCallbackTree(isDebug: Boolean, tag: String, callback: ((priority: Int, tag: String?, message: String, thrown: Throwable?) -> Unit)?) {
        if (isDebug) {
            Timber.plant(object : Timber.DebugTree() {
                // This tag is used only when no explicit tag was set with withTag or Timber.tag
                // for this call.
                override fun createStackElementTag(element: StackTraceElement): String? {
                    return tag
                }

                override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                    // Example: message "load ok" logged on thread "main" from onCreate at
                    // MainActivity.kt:42 becomes "load ok main -> onCreate(MainActivity.kt:42)".
                    val msg = message + threadName() + callerLocation()
                    // The callback gets the decorated text, the same string that goes to Logcat.
                    callback?.invoke(priority, tag, msg, t)
                    super.log(priority, tag, msg, t)
                }

                private fun threadName(): String {
                    val thread = Thread.currentThread()
                    return " ${thread.name}"
                }

                private fun callerLocation(): String {
                    val thread = Thread.currentThread()
                    // The search starts at this fixed stack depth and moves deeper past any frames
                    // that belong to Logger.
                    val stackTraceIndex = 9
                    var callerIndex = stackTraceIndex
                    val stackTrace = thread.stackTrace
                    while (true) {
                        val element = stackTrace[callerIndex]
                        // className is compared with Logger's canonical name, so only frames whose
                        // class is exactly the Logger object are skipped.
                        if (element.className != Logger::class.java.canonicalName) {
                            break
                        }
                        ++callerIndex
                    }
                    return " -> ${stackTrace[callerIndex].methodName}(${stackTrace[callerIndex].fileName}:${stackTrace[callerIndex].lineNumber})"
                }
            })
        } else {
            Timber.plant(object : ReleaseTree() {
                // Unlike the debug tree, the callback here gets the plain message with no thread
                // or caller suffix.
                override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                    val task: () -> Unit = {
                        callback?.invoke(priority, tag, message, t)
                        if (taggedLogger.takeNextLogFlag() == true) {
                            // ReleaseTree then drops verbose, debug, info and assert messages and
                            // reports the others. The log flag is read inside the task, so when
                            // the task is posted it is the flag of whichever thread runs it.
                            super.log(priority, tag, message, t)
                        }
                    }

                    // The error flag is taken on the calling thread before the task runs. It
                    // decides whether the task goes to handlerService.post or runs inline.
                    if (taggedLogger.takeNextErrorFlag() == true) {
                        ServiceHub.handlerService.post(task)
                    } else {
                        task()
                    }
                }
            })
        }
    }

    /**
     * The instance-level logging API. Every method forwards to Timber after replacing an empty
     * message, and the builder-style methods return this so that flags and tags can be chained
     * before one call.
     */
    class TaggedLogger {

        /**
         * Both flags are kept per thread, so a flag set on one thread never affects a log written
         * on another.
         */
        private val nextLogEnabled = ThreadLocal<Boolean>()

        private val nextErrorEnabled = ThreadLocal<Boolean>()

        /**
         * Returns the stored flag and clears it, so a flag applies to one log only. It returns
         * null when the flag was never set on this thread.
         */
        fun takeNextLogFlag(): Boolean? {
            return nextLogEnabled.get()?.apply {
                nextLogEnabled.remove()
            }
        }

        fun takeNextErrorFlag(): Boolean? {
            return nextErrorEnabled.get()?.apply {
                nextErrorEnabled.remove()
            }
        }

        fun enableNextLog(): TaggedLogger {
            nextLogEnabled.set(true)
            return this
        }

        /**
         * Timber.tag applies to the next log call on the current thread only.
         */
        fun withTag(tag: String): TaggedLogger {
            Timber.tag(tag)
            return this
        }

        private fun orEmptyMessage(message: String): String {
            // Only an empty string is replaced; a blank message such as " " passes through
            // unchanged.
            return message.ifEmpty { "empty msg" }
        }

        fun verbose(message: String, vararg args: Any?) {
            Timber.v(orEmptyMessage(message), *args)
        }

        fun debug(message: String, vararg args: Any?) {
            Timber.d(orEmptyMessage(message), *args)
        }

        fun info(message: String, vararg args: Any?) {
            Timber.i(orEmptyMessage(message), *args)
        }

        fun warn(message: String, vararg args: Any?) {
            Timber.w(orEmptyMessage(message), *args)
        }

        fun error(message: String, vararg args: Any?) {
            Timber.e(orEmptyMessage(message), *args)
        }

        fun logThrowable(t: Throwable, message: String, vararg args: Any?) {
            Timber.e(t, orEmptyMessage(message), *args)
        }

        fun logThrowable(t: Throwable) {
            Timber.e(t)
        }

        // The same members under the names the callers use: d/i/w/e/log(message) = debug/info/
        // warn/error/info, and error/e/log/err/report/logException/logError(throwable) =
        // logThrowable.
        fun d(message: String, vararg args: Any?) = debug(message, *args)

        fun i(message: String, vararg args: Any?) = info(message, *args)

        fun w(message: String, vararg args: Any?) = warn(message, *args)

        fun e(message: String, vararg args: Any?) = error(message, *args)

        fun log(message: String, vararg args: Any?) = info(message, *args)

        fun error(t: Throwable) = logThrowable(t)

        fun error(t: Throwable, message: String, vararg args: Any?) = logThrowable(t, message, *args)

        fun e(t: Throwable) = logThrowable(t)

        fun log(t: Throwable) = logThrowable(t)

        fun err(t: Throwable) = logThrowable(t)

        fun report(t: Throwable) = logThrowable(t)

        fun logException(t: Throwable) = logThrowable(t)

        fun logError(t: Throwable) = logThrowable(t)
    }

    /**
     * Static entry points that let Java callers write Logger.debug(...) without going through the
     * instance.
     */
    @JvmStatic
    fun enableNextLog() = taggedLogger.enableNextLog()
    @JvmStatic
    fun withTag(tag: String) = taggedLogger.withTag(tag)
    @JvmStatic
    fun verbose(message: String, vararg args: Any?) = taggedLogger.verbose(message, *args)
    @JvmStatic
    fun debug(message: String, vararg args: Any?) = taggedLogger.debug(message, *args)
    @JvmStatic
    fun info(message: String, vararg args: Any?) = taggedLogger.info(message, *args)
    @JvmStatic
    fun warn(message: String, vararg args: Any?) = taggedLogger.warn(message, *args)
    @JvmStatic
    fun error(message: String, vararg args: Any?) = taggedLogger.error(message, *args)
    @JvmStatic
    fun logThrowable(t: Throwable) = taggedLogger.logThrowable(t)
    @JvmStatic
    fun logThrowable(t: Throwable, message: String, vararg args: Any?) = taggedLogger.logThrowable(t, message, *args)

    // The members above under the names the callers use (see TaggedLogger): tag/forTag/tagged =
    // withTag, and get()/instance/getInstance()/getLogger()/reporter() give the logger itself.
    @JvmStatic
    fun tag(tag: String) = withTag(tag)
    @JvmStatic
    fun forTag(tag: String) = withTag(tag)
    @JvmStatic
    fun tagged(tag: String) = withTag(tag)
    @JvmStatic
    fun get() = taggedLogger
    @JvmStatic
    fun instance() = taggedLogger
    @JvmStatic
    fun getInstance() = taggedLogger
    @JvmStatic
    fun getLogger() = taggedLogger
    @JvmStatic
    fun reporter() = taggedLogger
    /**
     * The property getter would compile to getInstance(), which is already taken by the function
     * above, so it is given its own JVM name.
     */
    @JvmStatic
    val instance: TaggedLogger
        @JvmName("instanceValue") get() = taggedLogger
    @JvmStatic
    fun d(message: String, vararg args: Any?) = taggedLogger.d(message, *args)
    @JvmStatic
    fun logDebug(message: String, vararg args: Any?) = taggedLogger.d(message, *args)
    @JvmStatic
    fun i(message: String, vararg args: Any?) = taggedLogger.i(message, *args)
    @JvmStatic
    fun w(message: String, vararg args: Any?) = taggedLogger.w(message, *args)
    @JvmStatic
    fun e(message: String, vararg args: Any?) = taggedLogger.e(message, *args)
    @JvmStatic
    fun log(message: String, vararg args: Any?) = taggedLogger.log(message, *args)
    @JvmStatic
    fun error(t: Throwable) = taggedLogger.error(t)
    @JvmStatic
    fun e(t: Throwable) = taggedLogger.e(t)
    @JvmStatic
    fun log(t: Throwable) = taggedLogger.log(t)
    @JvmStatic
    fun logException(t: Throwable) = taggedLogger.logException(t)
    @JvmStatic
    fun logError(t: Throwable) = taggedLogger.logError(t)
}
