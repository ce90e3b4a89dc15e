/*
 * Lets an implementer decide whether scripts may call in. Calls are allowed unless this is
 * overridden.
 */
package com.weltatix.jike.business.web.hybrid

interface JsGate {

    /**
     * 是否允许 js 调用，默认允许
     */
    fun allowJs() = true
}
