/*
 * Keeps debug switches as in-memory static fields and persists the wmp-share-disabled flag under
 * one store key, defaulting to false; the save and read methods leave wmpShareDisabled untouched.
 */
package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.client.ability.WmpProvider

object DebugSettings {

    @JvmStatic
    var clientAbility: WmpProvider? = null

    @JvmStatic
    var wmpShareDisabled: Boolean = false

    fun saveWmpShareDisabled(value: Boolean) {
        ServiceHub.storeService().put("debug_disable_wmp_share", value)
    }

    fun readWmpShareDisabled(): Boolean = ServiceHub.storeService.getOrDefault("debug_disable_wmp_share", false)
}
