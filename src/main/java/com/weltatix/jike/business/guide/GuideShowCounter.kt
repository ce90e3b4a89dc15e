/*
 * Decides whether a guide shows by counting calls under a storage key that subclasses supply;
 * subclasses may also change the limit, the counting mode and the skip check, and onShow runs on
 * each show.
 */
package com.weltatix.jike.business.guide

import android.content.Context
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.widget.view.guide.GuideManager

abstract class GuideShowCounter(protected val context: Context) {
    // 最大出现次数
    protected open fun getMaxShowCount(): Int
        = 1

    /**
     * 为 true 时，第 maxShowCount 次调用才显示
     */
    protected open fun isPersistent(): Boolean
        = false

    protected open val isUnlimitedAfterMax: Boolean
        get() = false

    protected abstract fun getStorageKey(): String

    protected open fun shouldSkip(): Boolean {
        return false
    }

    /**
     * When shouldSkip is true, a held GuideManager lock makes this return false; otherwise the
     * lock is taken, and it is released unless the guide shows.
     */
    fun tryShow(): Boolean {
        var show = false
        if (shouldSkip()) {
            if (GuideManager.isLocked) {
                return false
            }
            GuideManager.lock()
        }
        var count = ServiceHub.storeService.getOrDefault(getStorageKey(), 0)
        if (isPersistent()) {
            // With limit 3, stored values 0, 1 and 2 become 1, 2 and 3, and only the third call
            // shows; later calls show only when isUnlimitedAfterMax is true.
            if (++count == getMaxShowCount()) {
                show = true
                onShow()
            } else {
                show = isUnlimitedAfterMax && count > getMaxShowCount()
                if (show) {
                    onShow()
                }
            }
        } else {
            // With limit 1, a stored 0 shows and saves 1; the next call saves 2 without showing.
            if (count < getMaxShowCount()) {
                show = true
                onShow()
            }
            count++
        }
        ServiceHub.getPreferences().put(getStorageKey(), count)
        if (!show && shouldSkip()) {
            GuideManager.unlock()
        }
        return show
    }

    protected open fun onShow() {}

    protected fun resetCount() {
        ServiceHub.getPreferences().remove(getStorageKey())
    }
}
