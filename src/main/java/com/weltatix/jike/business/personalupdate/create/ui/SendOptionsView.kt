package com.weltatix.jike.business.personalupdate.create.ui

/**
 * A send option that can be checked and enabled; the listener receives the new checked state.
 */
interface SendOptionsView {

    fun setOnCheckedChange(listener: ((Boolean) -> Unit))
    fun setChecked(checked: Boolean)
    fun isChecked(): Boolean

    fun setEnabled(enabled: Boolean)
    fun isEnabled(): Boolean
}
