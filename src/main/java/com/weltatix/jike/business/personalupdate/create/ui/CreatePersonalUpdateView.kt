package com.weltatix.jike.business.personalupdate.create.ui

import android.view.View
import io.reactivex.Observable

/**
 * View contract for the post composer; getContent is the editable text and contentChanges emits it
 * as it changes.
 */
interface CreatePersonalUpdateView {

    fun getContent(): String

    fun setContent(content: String)

    fun getBottomView(): View

    fun contentChanges(): Observable<String>

    fun setEditEnabled(enabled: Boolean)

    fun setSendEnabled(enabled: Boolean)

    fun setSyncEnabled(enabled: Boolean)

    fun setLoading(loading: Boolean)

    // The presenter's name for getBottomView.
    fun bottomView(): View = getBottomView()
}
