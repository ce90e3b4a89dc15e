/*
 * Puts several key-value pairs into a JSONObject, skipping any pair that put rejects, and returns
 * the same object for chaining.
 */
package io.belvinor.android.sdk.core.util

import org.json.JSONException
import org.json.JSONObject

@Suppress("NOTHING_TO_INLINE")
inline fun JSONObject.putSilent(vararg properties: Pair<String, Any>): JSONObject {
    for (p in properties) {
        try {
            put(p.first, p.second)
        } catch (e: JSONException) {
            // do nothing
        }
    }
    return this
}
