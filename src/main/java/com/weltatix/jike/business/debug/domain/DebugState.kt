/*
 * Holds process-wide mutable debug settings in a singleton that callers read and write directly.
 * reset() empties whichever map overrides currently points to and returns most fields to their
 * defaults. It leaves enabled unchanged, as well as verbose and traceEnabled.
 */
package com.weltatix.jike.business.debug.domain

import java.util.HashMap

/**
 * 调试状态管理
 */
object DebugState {
    @JvmField
    var enabled = false
    @JvmStatic
    var overrides: MutableMap<String, String> = HashMap()
    @JvmStatic
    var location: DebugLocation? = null
    @JvmStatic
    var mockEnabled = false
    @JvmStatic
    var showOverlay = false
    var selectedId: Int? = null
    var range: Pair<Int, Int>? = null
    @JvmStatic
    var verbose = false
    var logEnabled = false
    var traceEnabled = false

    /**
     * 重置 debug 状态（verbose 与 traceEnabled 除外）
     */
    @JvmStatic
    fun reset() {
        overrides.clear()
        location = null
        mockEnabled = false
        showOverlay = false
        selectedId = null
        range = null
        logEnabled = false
    }
}
