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

    val imagePicker: ImagePickerView
    val topicPicker: TopicPickerView
    val videoPicker: VideoPickerView
    val linkReferView: LinkReferView
    val questionPreview: QuestionPreviewView
    val sendOptions: SendOptionsView
    val poiPicker: PoiPickerView

    fun setSendEnabled(enabled: Boolean)

    fun showMessage(message: String, length: Int)

    fun handleIntent(intent: Intent)

    fun refresh()

    fun setContent(content: String)

    fun clearContent()

    /**
     * Counterpart of CreatePostBinder.bind.
     */
    fun bind(binder: CreatePostBinder)

    /**
     * data is non-null here, unlike in Activity.onActivityResult.
     */
    fun onActivityResult(requestCode: Int, data: Intent)

    fun hideKeyboard()

    val personalUpdateView: CreatePersonalUpdateView

    val context: Context

    val lifecycleOwner: LifecycleOwner

    val contentText: String?

    val contentType: Int

    fun hasContent(): Boolean

    val rootView: View
}
