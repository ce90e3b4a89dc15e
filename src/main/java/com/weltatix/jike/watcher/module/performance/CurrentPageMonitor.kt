/*
 * Reports the name of the page in front by polling on the main thread and calling back only when
 * the name changes. Each tick looks for a visible child fragment of the first top-level
 * BaseFragment, then a visible top-level BaseFragment, then the activity's short class name.
 * currentPage holds the last reported name so repeats are filtered out.
 */
package com.weltatix.jike.watcher.module.performance

import androidx.fragment.app.Fragment
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.BaseFragment
import com.weltatix.jike.core.activity.ActivityTracker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class CurrentPageMonitor : PollingMonitor<String>() {

    /**
     * Starts empty, so an empty name is never reported until some other name has been seen.
     */
    private var currentPage = ""

    fun start() {
        disposable = Observable.interval(0, intervalMillis.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { resolvePageName() }
                .filter { it != currentPage }
                .doOnNext {
                    currentPage = it
                    callback(it)
                }
                .subscribe()
    }

    private fun resolvePageName(): String {
        val top = ActivityTracker.instance.topActivity
        val topBasicActivity = top as? BaseActivity
        val topBasicFragments = topBasicActivity?.supportFragmentManager
                ?.fragments
                ?.filterIsInstance<BaseFragment>()
                ?: emptyList()
        val topPageFragment = topBasicFragments.firstOrNull()
        val fragments = topPageFragment?.childFragmentManager
                ?.fragments
                ?.filterIsInstance<BaseFragment>()
        // 暂时只获取当前焦点页的 fragment
        return visibleFragmentName(fragments ?: emptyList())
                ?: visibleFragmentName(topBasicFragments)
                ?: activityClassName(topBasicActivity)
    }

    // 返回可见的 fragment 的 name
    private fun visibleFragmentName(fragments: List<Fragment>): String? {
        // With one fragment, plain visibility decides. With several, the first BaseFragment whose
        // isUserVisible is true wins. An empty list gives null.
        return if (fragments.size == 1) {
            fragments.find(Fragment::isVisible)
        } else {
            fragments.find { f -> f is BaseFragment && f.isUserVisible }
        }?.javaClass?.simpleName
    }

    private fun activityClassName(activity: BaseActivity?): String {
        // Keeps the text after the last dot, so com.example.MainActivity becomes MainActivity. A
        // null top activity, or one that is not a BaseActivity, yields an empty string.
        return activity?.componentName?.className
                ?.split(".")
                ?.last()
                ?: ""
    }
}
