/*
 * Keeps one send type at a time and reports changes through two callbacks. select only moves from
 * no type to a type or back to none; switching directly between two types is refused and logged.
 * Each accepted change reports every button's enablement before calling onNewType.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.core.log.Logger
import java.util.Locale

class SendTypeSelector(private val onBtnEnableChange: (type: Int, enabled: Boolean) -> Unit,
                       private val onNewType: (type: Int) -> Unit) {

    companion object {
        const val TYPE_NONE = 0
        const val TYPE_PICTURE = 1
        const val TYPE_TEXT = 2
        const val TYPE_LINK = 3
        const val TYPE_VIDEO = 4
    }

    private var type = 0
        set(value) {
            field = value
        }

    private fun hasType() = this.type != 0
    /**
     * True with no type or with TYPE_TEXT; after select(TYPE_PICTURE) it returns false.
     */
    fun canSend() = !hasType() || this.type == TYPE_TEXT

    fun reset() {
        select(newType = TYPE_NONE)
    }

    fun select(newType: Int): Boolean {
        // reset while no type is set lands here and fires no callbacks.
        if (type == newType) {
            // 如果已经被同样类型选择就什么也不做
            return true
        }

        // With TYPE_PICTURE set, select(TYPE_LINK) returns false and leaves the type unchanged,
        // while select(TYPE_NONE) passes.
        if (hasType() && newType != TYPE_NONE) {
            val msg = String.format(Locale.US, "Already has a type: %s new type: %s", type, newType)
            Logger.enableNextLog().logThrowable(IllegalStateException(msg))
            return false
        }

        type = newType

        // Disables every button except the new type's, plus TYPE_NONE; the else branch re-enables
        // all five.
        if (hasType()) {
            for (i in arrayOf(TYPE_PICTURE, TYPE_TEXT, TYPE_LINK, TYPE_VIDEO)) {
                if (newType != i) {
                    onBtnEnableChange(i, false)
                }
            }
            onBtnEnableChange(TYPE_NONE, false)
        } else {
            for (i in arrayOf(TYPE_PICTURE, TYPE_TEXT, TYPE_LINK, TYPE_VIDEO)) {
                onBtnEnableChange(i, true)
            }
            onBtnEnableChange(TYPE_NONE, true)
        }

        onNewType(newType)

        return true
    }
}
