/*
 * Keeps the share rollout config in memory and saved in the store under one key, so isEnabled
 * answers from the stored value until update supplies new configs.
 */
package com.weltatix.jike.business.sso

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.configs.Configs
import com.weltatix.jike.data.server.meta.configs.GlobalRollouts

object ShareConfigHolder {
    // Loaded from the store on first access when no config has been set yet
    private var wmpShare: GlobalRollouts.WmpShare? = null
        get() = field ?: ServiceHub.storeService.getOrDefault("wx_mini_program_share_config", GlobalRollouts.WmpShare()).also { field = it }

    @JvmStatic
    fun update(configs: Configs) {
        val rollouts = configs.rollouts
        // Missing rollouts or share settings fall back to a default WmpShare, which is both cached
        // and saved.
        val wmpShare = rollouts?.wmpShare ?: GlobalRollouts.WmpShare()
        this.wmpShare = wmpShare

        ServiceHub.getStoreService().put("wx_mini_program_share_config", wmpShare)
    }

    @JvmStatic
    fun isEnabled() = wmpShare!!.enable

}
