/*
 * Holds the resolved addresses for one host with a lifetime taken from a TTL in seconds, stamped
 * at construction so callers can test expiry or early refresh.
 */
package com.weltatix.jike.network.domain

import java.net.InetAddress

class DnsRecord(host: String, ips: List<InetAddress>, ttlSecondStr: String) {
    val host: String
    val ttlMillis: Long
    val fetchedAt: Long
    val ips: MutableList<InetAddress> = ArrayList()

    init {
        this.host = host
        this.ips.addAll(ips)
        // Throws NumberFormatException on non-numeric text; for example, "60" gives 60000 ms, so
        // needsRefresh turns true after 45000 ms.
        ttlMillis = ttlSecondStr.toInt() * 1000L
        fetchedAt = System.currentTimeMillis()
    }

    val isExpired: Boolean
        get() = System.currentTimeMillis() - fetchedAt >= ttlMillis

    // 已超过 TTL 的 3/4，需要刷新
    val needsRefresh: Boolean
        get() = System.currentTimeMillis() - fetchedAt > ttlMillis * 3 / 4
}
