/*
 * Works out where the app install came from and which distribution channel the package carries,
 * caching both in the object's fields for the life of the process. recordInstallSource reads a
 * clipboard token once and stores it raw under install_token. It also stores the source field of
 * the token's Base64-decoded JSON under install_token_source. The installSource getter prefers
 * that stored source and otherwise falls back to the Walle channel, and it caches whichever it
 * gets first, so recordInstallSource has to run before installSource is first read.
 */
package com.weltatix.jike.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.meituan.android.walle.WalleChannelReader
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.Base64Codec
import com.weltatix.jike.core.util.SystemUtil
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.min

object InstallSource {
    private var installToken: String? = null
    private var channel: String? = null

    @JvmStatic
    val installSource: String
        get() {
            if (installToken == null) {
                installToken = ServiceHub.storeService.getOrDefault("install_token_source", "")
                // An empty stored source falls through to the package channel, and so does an
                // absent key, since it defaults to empty; the value picked here is cached and
                // never reread.
                if (installToken.isNullOrEmpty()) {
                    installToken = getChannel(ServiceHub.getApplication())
                }
            }
            return installToken!!
        }

    @JvmStatic
    fun getDebugMarket(): String? {
        // Only debuggable builds honour the stored debug_market override; release builds, and an
        // empty value, give null.
        if (SystemUtil.isDebuggable) {
            val market = ServiceHub.storeService.getOrDefault("debug_market", "")
            if (market.isNotEmpty()) {
                return market
            }
        }
        return null
    }

    @JvmStatic
    fun readClipboardToken(): String {
        val clipboardManager = ContextCompat.getSystemService(ServiceHub.getApplication(), ClipboardManager::class.java)!!
        if (clipboardManager.hasPrimaryClip()) {
            val data = clipboardManager.primaryClip
            if (data != null) {
                // Only the first five clip items are scanned; the first text matching jTagPattern
                // wins and items without text are skipped.
                for (position in 0..min(data.itemCount, 5) - 1) {
                    val text = data.getItemAt(position).text ?: continue
                    val matcher = RegexPatterns.jTagPattern.matcher(text)
                    if (matcher.find()) {
                        // Replacing the clip with empty text keeps the same token from being found
                        // again.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("jike", ""))
                        return matcher.group()
                    }
                }
            }
        }
        return ""
    }

    @JvmStatic
    fun recordInstallSource() {
        val storeService = ServiceHub.getStoreService()

        // 已经读取过里面的内容了
        if (storeService.contains("install_token")) return

        val token = InstallSource.readClipboardToken()
        if (token.isEmpty()) return

        storeService.put("install_token", token)
        try {
            // The raw token is stored before parsing, so a token that is not valid JSON still
            // marks the install as handled and leaves install_token_source unset.
            val json = JSONObject(Base64Codec.decodeToString(token))
            val source = json.optString("source")
            storeService.put("install_token_source", source)
            Logger.info("install source " + source)
        } catch (e: JSONException) {
            Logger.error(e)
        }

    }


    @JvmStatic
    fun getChannel(context: Context): String {
        if (channel == null) {
            channel = WalleChannelReader.getChannel(context.applicationContext)
            if (channel.isNullOrEmpty()) {
                channel = "debug"
            }
        }
        return channel!!
    }

    @JvmStatic
    fun isGooglePlay(context: Context): Boolean = "googleplay" == getChannel(context)
}
