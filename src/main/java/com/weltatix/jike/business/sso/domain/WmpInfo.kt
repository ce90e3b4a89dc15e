/*
 * Supplies a WMP id for WmpProvider, turning a null id into an empty string.
 */
package com.weltatix.jike.business.sso.domain

import com.weltatix.jike.data.client.ability.WmpProvider

class WmpInfo(private val wmpId: String?, private val appId: String?) : WmpProvider {
    override fun wmpId(): String = this.wmpId.orEmpty()
}
