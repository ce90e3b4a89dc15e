package com.weltatix.jike.core.util

import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.stringArray

object ResUtil {

    @JvmStatic
    fun getDimensionPixelSize(id: Int): Int {
        return ServiceHub.application.dimensionPixelSize(id)
    }

    @JvmStatic
    fun getString2(id: Int): String {
        return ServiceHub.application.getString(id)
    }

    @JvmStatic
    fun getFormattedString(id: Int, vararg args: Any): String {
        return ServiceHub.application.getString(id, *args)
    }

    @JvmStatic
    fun getStringArray(id: Int): Array<String> {
        return ServiceHub.application.stringArray(id)
    }
}
