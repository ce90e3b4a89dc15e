package com.weltatix.jike.business.personalupdate.create.ui

/**
 * A send option that can be checked and shown or hidden; the listener receives the new checked
 * state.
 */
interface SendOptionsView {

    fun onCheckedChange(listener: ((Boolean) -> Unit))
    var isChecked: Boolean

    var isOptionVisible: Boolean
}
