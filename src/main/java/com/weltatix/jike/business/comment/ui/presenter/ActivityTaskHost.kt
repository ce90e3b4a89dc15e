/*
 * Adapts an activity to ReadHost by holding at most one ReadTask, which setTask replaces and
 * clearTask empties, and by forwarding immediate and delayed runnables to the activity's own
 * posting methods.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.business.markread.task.ReadTask
import com.weltatix.jike.ui.activity.RgGenericActivity

class ActivityTaskHost(private val activity: RgGenericActivity<*>) : ReadHost {
    private var task: ReadTask? = null

    override fun setTask(task: ReadTask) {
        this.task = task
    }

    override fun getTask(): ReadTask? {
        return task
    }

    override fun clearTask() {
        task = null
    }

    override fun postActionDelayed(runnable: Runnable, timeout: Long) {
        activity.postDelayed(runnable, timeout)
    }

    override fun postAction(runnable: Runnable) {
        activity.postRunnable(runnable)
    }
}
