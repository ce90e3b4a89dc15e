package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Intent
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

/**
 * Presenter counterpart of PersonalUpdateCreateView; the host forwards intents, lifecycle calls
 * and back presses to it.
 */
interface CreatePostBinder {

    fun requestText(activity: RgGenericActivity<*>, text: String): Observable<String>

    fun start()

    fun handleIntent(intent: Intent)

    fun bind(view: PersonalUpdateCreateView)

    fun onDestroy()
    fun onPause()
    fun onResume()

    fun onBackPressed(): Boolean
}
