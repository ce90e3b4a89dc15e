/*
 * A process-wide flag with no owner and no count: any caller may unlock, and locking twice is
 * undone by a single unlock.
 */
package com.weltatix.jike.widget.view.guide

/**
 * One guide at a time: whoever takes the lock shows its guide, others skip theirs until it is
 * released.
 */
object GuideManager {

    @Volatile
    var isLocked = false
        private set

    fun lock() {
        isLocked = true
    }

    fun unlock() {
        isLocked = false
    }
}
