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

    // The names the view uses for the same steps.
    fun beforeSend(activity: RgGenericActivity<*>, content: String): Observable<String> = prepareSend(activity, content)

    fun handleIntent(intent: Intent) = onNewIntent(intent)

    fun onSent() = onSend()

    /**
     * The view hands the screen's stop on under this name: the draft is saved.
     */
    fun onResume() = saveDraft()

    fun onDestroy() {}
}
