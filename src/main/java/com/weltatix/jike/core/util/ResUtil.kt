/*
 * Thin resource lookups: dimensions and string arrays go through ServiceHub.application, and plain
 * and formatted strings go through Global.context.
 */
package com.weltatix.jike.core.util

import com.weltatix.jike.core.Global
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.stringArray

object ResUtil {

    @JvmStatic
    fun getDimensionPixelSize(id: Int): Int {
        return ServiceHub.application.dimensionPixelSize(id)
    }

    @JvmStatic
    fun getString(id: Int): String {
        return Global.context.getString(id)
    }

    @JvmStatic
    fun getFormattedString(id: Int, vararg args: Any): String {
        // The args fill the string's format placeholders: "%1$d items" with 3 gives "3 items".
        return Global.context.getString(id, *args)
    }

    @JvmStatic
    fun getStringArray(id: Int): Array<String> {
        return ServiceHub.application.stringArray(id)
    }
}
