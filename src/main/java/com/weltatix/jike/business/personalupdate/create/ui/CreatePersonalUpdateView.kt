package com.weltatix.jike.business.personalupdate.create.ui

import android.view.View
import io.reactivex.Observable

/**
 * View contract for the post composer; content is the editable text and contentChanges emits it as
 * it changes.
 */
interface CreatePersonalUpdateView {

    var content: String

    val bottomView: View

    fun contentChanges(): Observable<String>

    fun setEditable(editable: Boolean)

    fun setSendEnabled(enabled: Boolean)

    fun setSyncEnabled(enabled: Boolean)

    fun setLoading(loading: Boolean)
}
