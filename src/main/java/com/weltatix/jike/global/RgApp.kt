/*
 * Application class that runs AppInitializer when created and stops it on termination.
 */
package com.weltatix.jike.global

import android.app.Application

class RgApp : Application() {
    /**
     * Assigned in onCreate; onTerminate relies on that having run first.
     */
    private lateinit var appInit: AppInitializer

    override fun onCreate() {
        super.onCreate()
        appInit = AppInitializer(this).apply { start() }
    }

    override fun onTerminate() {
        super.onTerminate()
        appInit.stop()
    }
}
