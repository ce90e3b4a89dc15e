/*
 * Resolves host names for OkHttp through an HTTP resolver endpoint and caches the parsed addresses
 * for each host. The host is DES-encrypted into the query and the reply is DES-decrypted. lookup
 * sends hosts containing either listed substring straight to the system resolver, and does the
 * same for every host once resolving is off. All other hosts go through lookupWithLock under a
 * per-host lock: it serves a fresh cached record, starts a FetchTask when the record needs
 * refreshing, or fetches at once when there is none. The caches and the disable flag live in the
 * companion, so all instances share them.
 */
package com.weltatix.jike.network.dns

import android.net.Uri
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.network.domain.DnsRecord
import com.weltatix.jike.network.ex.DnsPodException
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * DnsPod implemented of [Dns]。
 *
 * Note: a principle of lock: use a same lock for the same fetch task to avoid concurrent fetch to an
 * expired dns cache record.
 */
class OkDns : Dns {
    companion object {
        private val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .dispatcher(Dispatcher().apply {
                    maxRequestsPerHost = 8
                })
                .build()
        private val primaryCache = ConcurrentHashMap<String, DnsRecord>()
        private val secondaryCache = ConcurrentHashMap<String, DnsRecord>()
        /**
         * Records are kept apart by network type: secondaryCache is used while on Wi-Fi and
         * primaryCache otherwise, so a record fetched on one is not served on the other.
         */
        private val cachedRecordDelegate: ConcurrentHashMap<String, DnsRecord>
            get() = if (ServiceHub.networkService.isWifi) secondaryCache else primaryCache
        /**
         * Starts true, and the only write in this class sets it false after a failed fetch, so
         * from then on every lookup uses the system resolver.
         */
        @Volatile
        private var dnsEnabled = true

        private fun getCachedRecord(host: String) = cachedRecordDelegate[host]

        private fun putCachedRecord(record: DnsRecord) {
            cachedRecordDelegate[record.host] = record
        }

        /**
         * Fetches the record of the host and puts it into the cache.
         */
        @Throws(UnknownHostException::class)
        private fun fetchRecord(host: String) {
            // The base comes from the jellow.server system property, falling back to the built-in
            // address.
            val url = Uri.parse(System.getProperty("jellow.server", "http://119.29.29.29") + "/d")
                    .buildUpon()
                    .appendQueryParameter("ttl", "1")
                    .appendQueryParameter("dn", encryptHost(host))
                    .appendQueryParameter("id", "YOUR_ID")
                    .build()
                    .toString()
            val request = Request.Builder().url(url).get().build()
            val bodyBytes = client.newCall(request)
                    .execute()
                    .body?.bytes()
                    ?: throw IllegalArgumentException("d+ body is null")
            val bodyText = String(bodyBytes, Charsets.UTF_8)
            val resp = decryptResponse(bodyText)
            Logger.tag("okdns").debug("host %s dns %s", host, resp)
            // The reply is read as semicolon-separated addresses, a comma, then the TTL. For
            // example, "A;B,60" gives addresses A and B with TTL "60". Trailing empty pieces are
            // dropped, and fewer than two fields throws.
            val fields = resp.split(",").dropLastWhile { it.isEmpty() }
            if (fields.size < 2) {
                throw IllegalArgumentException("fetch d+ ip fail, host $host")
            }
            val ips = fields[0].split(";").dropLastWhile { it.isEmpty() }
            val ttl = fields[1]
            val ipRecords = ips.map { InetAddress.getByName(it) }
            putCachedRecord(DnsRecord(host, ipRecords, ttl))
        }

        /**
         * Encrypts the host with DES and encodes it as hex.
         */
        private fun encryptHost(host: String): String {
            try {
                val keySpec = SecretKeySpec("YOUR_KEY".toByteArray(Charsets.UTF_8), "DES")
                val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, keySpec)
                val result = cipher.doFinal(host.toByteArray(Charsets.UTF_8))
                // DES pads to 8-byte blocks, so an 11-byte host becomes 16 bytes, which is 32 hex
                // characters.
                return result.toByteString().hex()
            } catch (e: Throwable) {
                throw Exception("encryptHost failed ${host}", e)
            }
        }

        private fun decryptResponse(response: String): String {
            try {
                val keySpec = SecretKeySpec("YOUR_KEY".toByteArray(Charsets.UTF_8), "DES")
                val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, keySpec)
                // Reverses encryptHost with the same key and mode. Any failure, such as odd-length
                // hex, is wrapped and rethrown.
                val result = cipher.doFinal(response.decodeHex().toByteArray())
                return String(result, Charsets.UTF_8)
            } catch (e: Throwable) {
                throw Exception("decryptResponse failed", e)
            }
        }

        val instance by lazy { OkDns() }
    }

    /**
     * One lock object per host name, so concurrent lookups of the same host wait for a single
     * fetch.
     */
    private val lockMap = ConcurrentHashMap<String, Any>()
    override fun lookup(hostname: String): MutableList<InetAddress> {
        val shouldContinue = hostname.contains("weltatix") || hostname.contains("okjike")
        if (!dnsEnabled || shouldContinue) {
            return lookupSystem(hostname)
        }
        return lookupWithLock(hostname, ::lookupSystem)
    }

    private fun lookupSystem(hostname: String): MutableList<InetAddress> {
        return Dns.SYSTEM.lookup(hostname).toMutableList()
    }

    private fun lookupWithLock(hostname: String, fallback: (String) -> MutableList<InetAddress>): MutableList<InetAddress> {
        val lock = if (lockMap.containsKey(hostname)) {
            lockMap[hostname]!!
        } else {
            val o = Any()
            lockMap[hostname] = o
            o
        }
        synchronized(lock) {
            // Checked again inside the lock, since another thread may have turned resolving off
            // while this one waited.
            if (!dnsEnabled) {
                return fallback(hostname)
            }
            val record = getCachedRecord(hostname)
            // A record that has not expired is returned at once, even when a refresh is started
            // for it.
            return if (record != null && !record.isExpired) {
                if (record.needsRefresh) {
                    // if current record needs refresh, refresh it in background thread.
                    RxUtils.createFromCallable(FetchTask<Any>(fallback, hostname))
                            .subscribe()
                }
                record.ips
            } else {
                try {
                    fetchRecord(hostname)
                    getCachedRecord(hostname)!!.ips
                } catch (e: Exception) {
                    // Any failure, including a decrypt or parse error, turns resolving off for
                    // every host before the fallback answers.
                    dnsEnabled = false
                    Logger.tag("okdns").error(DnsPodException(e))
                    fallback(hostname)
                }
            }
        }
    }

    private class FetchTask<T>(
            private val fallback: (String) -> MutableList<InetAddress>,
            private val host: String
    ) : AsyncTask<Any> {
        /**
         * Runs fetchRecord and returns Unit, because the new record reaches callers only through
         * the cache.
         */
        override fun call(): Any {
            fetch()
            return Unit
        }

        @Throws(UnknownHostException::class)
        fun fetch() {
            fetchRecord(host)
        }
    }
}
