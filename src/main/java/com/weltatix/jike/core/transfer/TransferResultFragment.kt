/*
 * A headless fragment that launches an intent for a result and relays the reply through a
 * MaybeSubject.
 */
package com.weltatix.jike.core.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class TransferResultFragment : Fragment() {
    private val requestCode = 233
    private lateinit var subject: MaybeSubject<Bundle>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so that a pending subject survives configuration changes of the host activity.
        setRetainInstance(true)
    }

    fun request(intent: Intent): Maybe<Bundle> {
        subject = MaybeSubject.create()
        // The activity starts only when the Maybe is subscribed. Each request replaces the
        // subject, so a reply resolves the latest one.
        return subject.doOnSubscribe { startActivityForResult(intent, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!::subject.isInitialized) return
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK emits the extras, or an empty Bundle. Any other result completes without a
            // value.
            subject.onSuccess(data?.extras ?: Bundle())
        } else {
            subject.onComplete()
        }
    }
}
