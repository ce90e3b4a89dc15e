/*
 * Hooks for reading or changing socket header maps; only the response hook must be implemented.
 */
package com.weltatix.jike.socket

interface HeaderListener {
    fun onRequestHeaders(headers: MutableMap<String, MutableList<String>>) {}
    fun onResponseHeaders(headers: MutableMap<String, MutableList<String>>)
}
