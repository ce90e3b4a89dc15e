/*
 * Process-wide holder of one flag; reset sets it back to false.
 */
package com.weltatix.jike.business.sso.state

object ShareStateHolder {
    private var enabled: Boolean = false

    @JvmStatic
    fun reset() {
        this.enabled = false
    }
}
