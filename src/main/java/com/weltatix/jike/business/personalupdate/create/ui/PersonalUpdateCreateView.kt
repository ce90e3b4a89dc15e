package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * View side of the create-post screen; it exposes each picker so the binder can wire up their
 * event streams.
 */
interface PersonalUpdateCreateView {

    fun createLayoutView(): CreatePersonalUpdateView
    fun imagePickerView(): ImagePickerView
    fun topicPickerView(): TopicPickerView
    fun videoPickerView(): VideoPickerView
    fun linkReferView(): LinkReferView
    fun questionPreviewView(): QuestionPreviewView
    fun hidePersonalUpdateCb(): SendOptionsView
    fun poiPickerView(): PoiPickerView

    fun setHint(text: String)

    fun showTip(tipStr: String, duration: Int)

    fun onNewIntent(intent: Intent)

    fun refresh()

    fun onStop()

    fun applyNightMode()

    fun showLoading(show: Boolean)

    /**
     * Counterpart of CreatePostBinder.attachView.
     */
    fun attachView(presenter: CreatePostBinder)

    /**
     * data is non-null here, unlike in Activity.onActivityResult.
     */
    fun onActivityResult(requestCode: Int, data: Intent)

    fun isReadyToSend(): Boolean

    val videoBottomInset: Int

    fun context(): Context

    fun lifecycleOwner(): LifecycleOwner

    fun pageName(): String

    fun bottomView(): View
}
