/*
 * Lets a caller start an activity for a result and receive the outcome as an Rx Maybe, without
 * overriding onActivityResult. It reuses, or attaches, a headless fragment tagged TransferResult
 * in the given activity, and forwards each request to that fragment.
 */
package com.weltatix.jike.core.transfer

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Maybe

/**
 * Intent 结果助手类，通过向Activity 添加一个Fragment 来实现在 onActivityResult 里 回调成功后发射 rx 结果数据给订阅了这个 Maybe 的方法
 */
class IntentResultHelper(activity: FragmentActivity) {

    /**
     * Resolved once, at construction, so the activity must still be able to commit fragment
     * transactions at that point.
     */
    private val transferFragment: TransferResultFragment = findOrAddFragment(activity)

    private fun findOrAddFragment(activity: FragmentActivity): TransferResultFragment {
        var fragment = findFragment(activity)

        if (fragment !is TransferResultFragment) {
            fragment = TransferResultFragment()

            val fragmentManager = activity.supportFragmentManager
            fragmentManager.beginTransaction().add(fragment, TRANSFER_RESULT_FRAGMENT_TAG).commit()
            // Runs the add at once, so the fragment is attached before request() calls
            // startActivityForResult on it.
            fragmentManager.executePendingTransactions()
        }
        return fragment
    }

    private fun findFragment(activity: FragmentActivity): Fragment? {
        return activity.supportFragmentManager.findFragmentByTag(TRANSFER_RESULT_FRAGMENT_TAG)
    }

    fun requestResult(intent: Intent): Maybe<Bundle> {
        return transferFragment.request(intent)
    }

    companion object {
        const val TRANSFER_RESULT_FRAGMENT_TAG = "TransferResult"
    }
}
