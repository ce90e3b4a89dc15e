/*
 * Sets up emoji, video, job, Stetho and map support once at startup. By adding itself to
 * ActivityTracker, it then reacts as the app moves between foreground and background.
 */
package com.weltatix.jike.global

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.weltatix.jike.business.map.MapHelper
import com.weltatix.jike.business.video.VideoRegistrar
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.global.initializer.EmojiInitHook
import com.weltatix.jike.global.initializer.StethoInitializer
import com.weltatix.jike.global.jobs.JobScheduler
import com.weltatix.jike.model.api.ConfigApi

class AppLifecycleCallbacks : ActivityCallbacks {

    fun init(application: Application) {
        EmojiInitHook.registerActivityListener()
        VideoRegistrar.registerAll()
        JobScheduler.register()
        StethoInitializer.initStetho(application)
        // From here on, the tracker calls onForeground and onBackground.
        ActivityTracker.instance.addCallbacks(this)
        MapHelper.instance.initMapbox(application)
    }


    override fun onForeground(activity: Activity, intent: Intent) {
        Logger.log("onForeground")
        // Dynamic config is fetched again on every return to the foreground.
        ConfigApi.prefetchDynamicConfig()
    }

    override fun onBackground(activity: Activity, intent: Intent) {
        Logger.log("onBackground")
        // Any toast still showing is cancelled when the app leaves the foreground.
        Toaster.cancelCurrent()
    }
}
