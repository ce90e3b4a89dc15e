package com.weltatix.jike.business.debug.ui

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.weltatix.jike.core.ServiceHub
import io.reactivex.functions.Consumer

/**
 * Saves the trimmed text on every edit under "debug_market", the key DebugActivity uses to prefill
 * the field. Empty input saves an empty string.
 */
class MarketTextListener private constructor() : Consumer<TextViewAfterTextChangeEvent> {
    override fun accept(t: TextViewAfterTextChangeEvent) {
        ServiceHub.storeService.put("debug_market", t.editable().toString().trim { it <= ' ' })
    }

    companion object {
        val instance: MarketTextListener by lazy {
            MarketTextListener()
        }
    }
}
