package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Intent
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

/**
 * Presenter counterpart of PersonalUpdateCreateView; the view forwards intents, the send button
 * and its stop to it.
 */
interface CreatePostBinder {

    fun prepareSend(activity: RgGenericActivity<*>, content: String): Observable<String>

    fun start()

    fun onNewIntent(intent: Intent)

    fun attachView(view: PersonalUpdateCreateView)

    fun onSend()
    fun saveDraft()
    fun hideOptions()

    fun shouldConfirmSubmit(): Boolean

    fun shouldShowInput(): Boolean
}
