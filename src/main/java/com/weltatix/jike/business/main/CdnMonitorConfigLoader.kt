/*
 * Requests the cdnMonitorConfig and rollouts configs each time observeRollouts is called. Every
 * Configs it emits goes to one shared consumer. That consumer first copies a non-null CDN monitor
 * config into CdnConfigHolder and then hands the whole object to ShareConfigHolder.
 */
package com.weltatix.jike.business.main

import com.weltatix.jike.business.sso.ShareConfigHolder
import com.weltatix.jike.data.server.meta.configs.Configs
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.network.cdn.CdnConfigHolder
import io.reactivex.functions.Consumer

object CdnMonitorConfigLoader {
    fun observeRollouts() {
        ConfigApi.getConfigs("cdnMonitorConfig", "rollouts")
            .subscribe(ConfigsConsumer)
    }

    private object ConfigsConsumer : Consumer<Configs> {
        override fun accept(configs: Configs) {
            applyConfigs(configs)
        }

        private fun applyConfigs(configs: Configs) {
            applyCdnMonitorConfig(configs)
            ShareConfigHolder.update(configs)
        }
    }

    private fun applyCdnMonitorConfig(configs: Configs) {
        // A null cdnMonitorConfig keeps whatever value CdnConfigHolder already holds.
        configs.cdnMonitorConfig?.let {
            CdnConfigHolder.cdnMonitorConfig = it
        }
    }
}
