/*
 * Initializes MMKV with the given context; this has to happen before any MMKV instance is used.
 */
package com.weltatix.jike.global.initializer

import android.content.Context
import com.tencent.mmkv.MMKV

object MmkvInitializer {

    @JvmStatic
    fun initMmkv(context: Context) {
        MMKV.initialize(context)
    }
}
