package com.weltatix.jike.core.activity.transfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.core.transfer.TransferResultFragment
import com.weltatix.jike.core.util.ContextUtils
import io.reactivex.Maybe

/**
 * Starts an activity for a result from any context of a FragmentActivity, through a headless
 * TransferResultFragment added to it once.
 */
class TransferResult(context: Context) {

    private val activity = ContextUtils.getActivity(context) as FragmentActivity

    /**
     * Emits the result extras on RESULT_OK and completes empty otherwise.
     */
    fun requestResult(intent: Intent): Maybe<Bundle> {
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as? TransferResultFragment
            ?: TransferResultFragment().also {
                manager.beginTransaction().add(it, TAG).commitNow()
            }
        return fragment.request(intent)
    }

    companion object {
        private const val TAG = "TransferResult"
    }
}
