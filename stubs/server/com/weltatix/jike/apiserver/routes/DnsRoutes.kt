package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The HTTP DNS that network/dns/OkDns.kt asks: GET /d?dn=<host>&ttl=1&id=.., where with an id the
 * host comes DES/ECB-encrypted as hex and the answer goes back the same way. The answer is
 * "ip1;ip2" (with ",ttl" when ttl=1 is asked) from the state's DNS records; an IP literal answers
 * itself and an unknown host gets an empty answer, as from the real service.
 * (business/debug/ui/NetworkDiagnoser asks without an id, in plain text.)
 */
object DnsRoutes : RouteModule {

    /** the DES key the app is configured with (OkDns) */
    private const val KEY = "YOUR_KEY"

    private fun cipher(mode: Int) = Cipher.getInstance("DES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "DES"))
    }

    override fun register(routes: RouteTable) {
        routes.open("/d") { call ->
            val encrypted = call.has("id")
            val dn = call.need("dn")
            val host = if (encrypted) String(cipher(Cipher.DECRYPT_MODE).doFinal(dn.decodeHex().toByteArray()), Charsets.UTF_8) else dn
            val ips = call.state.locked { dnsRecords[host] }
                    ?: host.takeIf { it.matches(Regex("""\d{1,3}(\.\d{1,3}){3}""")) }?.let { listOf(it) }
            if (ips.isNullOrEmpty()) return@open Reply.text(200, "")
            val answer = ips.joinToString(";") + if (call.str("ttl") == "1") "," + call.state.dnsTtlSeconds else ""
            Reply.text(200, if (encrypted) cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toByteArray(Charsets.UTF_8)).toByteString().hex() else answer)
        }
    }
}
