package com.weltatix.jike.business.personalupdate.create.ui

/**
 * A send option that can be checked and shown or hidden; the listener receives the new checked
 * state.
 */
interface SendOptionsView {

    /**
     * Whether the option is shown (not whether it is checked: that is getChecked).
     */
    fun isChecked(): Boolean
    fun setVisible(visible: Boolean)
    fun getChecked(): Boolean
    fun setChecked(checked: Boolean)
    fun setCheckListener(listener: (Boolean) -> Unit)

    // The switch presenter's name.
    fun onCheckedChange(listener: ((Boolean) -> Unit)) = setCheckListener(listener)
}
