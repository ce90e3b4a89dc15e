/*
 * Starts Stetho with its default settings in debuggable builds only. It calls Stetho through
 * reflection, so the code holds no compile-time reference to the Stetho class.
 */
package com.weltatix.jike.global.initializer

import android.app.Application
import com.weltatix.jike.core.util.SystemUtil
import org.joor.Reflect

object StethoInitializer {

    @JvmStatic
    fun initStetho(context: Application) {
        if (!SystemUtil.isDebuggable) {
            return
        }
        Reflect.on("com.facebook.stetho.Stetho").call("initializeWithDefaults", context)
    }
}
