/*
 * Fans each ErrorReporter call out to the given modules in order. Every call is ignored until init
 * has run once.
 */
package com.weltatix.jike.global.router

import android.app.Application
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.ErrorReporter

class ModuleGroup(vararg modules: ErrorReporter) : ErrorReporter {

    private var initialized = false
    private val modules = modules

    override fun init(application: Application) {
        if (initialized) {
            return
        }
        // The flag is set before the loop runs. A second init therefore returns early even if a
        // module's init threw partway through.
        initialized = true

        modules.forEach {
            it.init(application)
        }
    }

    override fun reportError(error: Throwable) {
        if (!initialized) {
            return
        }
        // The group checks the network itself, so no module receives an error while the device is
        // offline.
        if(!ServiceHub.networkService.isConnected){
            return
        }
        modules.forEach {
            it.reportError(error)
        }
    }

    override fun withExtra(key: String, value: Any?): ErrorReporter {
        if (!initialized) {
            return this
        }
        modules.forEach {
            it.withExtra(key, value)
        }
        return this
    }

    override fun setUserId(uid: String) {
        if (!initialized) {
            return
        }
        modules.forEach {
            it.setUserId(uid)
        }
    }
}
