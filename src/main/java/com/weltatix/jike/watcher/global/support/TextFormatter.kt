/*
 * Text helpers for the watcher screens. They turn header lists into HTML rows and turn key/value
 * pairs into a bracketed two-line block when the value is a boolean or integer literal. The two
 * literal tests are also exposed, along with a shared, lazily built Gson that pretty-prints,
 * writes nulls and maps field names to lower_case_with_underscores.
 */
package com.weltatix.jike.watcher.global.support

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpHeader

internal object TextFormatter {

    @JvmStatic
    fun toHtmlRows(list: List<HttpHeader?>?): String {
        val buffer = StringBuilder()
        if (list != null) {
            for (header in list) {
                buffer.append(
                    "<b>" + header!!.name + ":</b> " + header.value + " <br />"
                )
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun formatKeyValue(key: String, value: String): String {
        var content = ""
        // Only boolean or integer text is kept; any other value, e.g. "abc" or "1.5", yields an
        // empty string.
        if (keepIfLiteral(value) != null) {
            // For example, key "debug" with value "true" gives "Key    : [ debug ]\nValue : [ true
            // ]".
            content = "Key    : [ $key ]\nValue : [ $value ]"
        }
        return content
    }

    private fun keepIfLiteral(body: String): String? {
        return when {
            isBooleanText(body) -> {
                body
            }
            isIntegerText(body) -> {
                body
            }
            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun isBooleanText(value: String): Boolean {
        // The match is case-insensitive, so "TRUE" passes, but " true" with a leading space does
        // not.
        return "true".equals(value, ignoreCase = true) || "false".equals(value, ignoreCase = true)
    }

    @JvmStatic
    fun isIntegerText(value: String): Boolean {
        var result = false
        try {
            // parseInt accepts an optional sign and requires a value in the 32-bit range, so "-12"
            // passes and "3000000000" fails.
            Integer.parseInt(value)
            result = true
        } catch (e: NumberFormatException) {
            // not an integer
        }
        return result
    }

    @JvmStatic
    val gson: Gson by lazy {
        GsonBuilder()
            .setPrettyPrinting()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .create()
    }
}
