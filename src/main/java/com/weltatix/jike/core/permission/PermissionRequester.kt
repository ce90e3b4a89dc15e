/*
 * Runs runtime permission requests through a headless RgPermissionsFragment attached to the
 * activity under a fixed tag, turning its Single into an Observable. ensureFragment attaches the
 * fragment and runs pending transactions so that the lookup sees it at once. Without the fragment,
 * request emits an IllegalStateException.
 */
package com.weltatix.jike.core.permission

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.Single

class PermissionRequester(activity: FragmentActivity) {

    /**
     * Looked up once on first use and kept, null included, so ensureFragment has to run before the
     * first request.
     */
    private val rgPermissionsFragment by lazy {
        activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? RgPermissionsFragment
    }

    fun request(vararg permissions: String): Observable<List<Permission>> {
        return withFragment { requestPermissionsStream(*permissions) }
    }

    private fun <T> withFragment(block: RgPermissionsFragment.() -> Single<T>): Observable<T> {
        rgPermissionsFragment?.let {
            return block(it).toObservable()
        }
        return Observable.error(IllegalStateException("no RgPermissionsFragment"))
    }

    companion object {
        private const val FRAGMENT_TAG = "RgPermissions"

        fun ensureFragment(activity: FragmentActivity) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            if (fragment !is RgPermissionsFragment) {
                RgPermissionsFragment().let {
                    activity.supportFragmentManager.apply {
                        beginTransaction().add(it, FRAGMENT_TAG).commit()
                        executePendingTransactions()
                    }
                }
            }
        }
    }
}
