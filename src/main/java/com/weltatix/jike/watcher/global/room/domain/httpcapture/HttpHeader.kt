package com.weltatix.jike.watcher.global.room.domain.httpcapture

/**
 * Plain read-only name/value pair; duplicate header names are kept as separate instances.
 */
class HttpHeader(private val name: String, private val value: String) {
    fun getName(): String = name

    fun getValue(): String = value
}
