/*
 * Holds one HTTP header as a read-only name and value.
 */
package com.weltatix.jike.watcher.global.room.domain.httpcapture

class HttpHeader(val name: String, val value: String)
