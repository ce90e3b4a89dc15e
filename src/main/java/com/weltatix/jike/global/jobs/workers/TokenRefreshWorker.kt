package com.weltatix.jike.global.jobs.workers

import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.model.api.MiscApi

class TokenRefreshWorker : BackgroundWorker() {

    override val jobId = "token_refresh"

    override fun doWork() {
        MiscApi.refreshAuthToken().subscribe()
    }

    override val intervalMillis: Long
        get() {
            // Read on every access, including each schedule and each tick, from the manifest
            // (the mini one is enough: it keeps appAuthTokens).
            val interval = DcConfigManager.loadOrGetManifest(true).base.appAuthTokens.refreshInterval
            // The configured value is in seconds, for example 3600 gives 3600000 ms.
            return interval * 1000L
        }
}
