/*
 * Sets up Crashlytics with Answers through Fabric and forwards error reports and custom keys to
 * it. init must run first, because it builds the kit that the static Crashlytics calls in the
 * other methods report through.
 */
package com.weltatix.jike.global.router

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.core.CrashlyticsCore
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.ErrorReporter
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.helper.InstallSource
import io.fabric.sdk.android.Fabric

class CrashlyticsModule : ErrorReporter {

    private lateinit var answers: Answers

    override fun init(application: Application) {
        answers = Answers()

        // The core is disabled in debuggable builds, so those builds send no crash reports.
        val crashlytics = CrashlyticsCore.Builder()
                .disabled(SystemUtil.isDebuggable)
                .build()
        val kit = Crashlytics.Builder()
                .answers(answers)
                .core(crashlytics)
                .build()
        Fabric.with(application, kit)

        // Each report is tagged with the install channel under the key "market".
        Crashlytics.setString("market", InstallSource.getChannel(application))
    }

    override fun reportError(error: Throwable) {
        // Errors raised while offline are dropped here rather than queued.
        if(!ServiceHub.networkService.isConnected){
            return
        }
        Crashlytics.logException(error)
    }

    override fun withExtra(key: String, value: Any?): ErrorReporter {
        // Only the six listed types are forwarded. Any other type, including null, is ignored; for
        // example, a Short or a Char sets nothing. The method still returns this so calls can be
        // chained.
        when (value) {
            is Int -> Crashlytics.setInt(key, value)
            is Boolean -> Crashlytics.setBool(key, value)
            is Float -> Crashlytics.setFloat(key, value)
            is Double -> Crashlytics.setDouble(key, value)
            is Long -> Crashlytics.setLong(key, value)
            is String -> Crashlytics.setString(key, value)
        }
        return this
    }

    override fun setUserId(uid: String) {
        Crashlytics.setUserIdentifier(uid)
    }
}
