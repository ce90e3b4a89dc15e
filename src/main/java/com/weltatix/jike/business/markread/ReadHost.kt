/*
 * Abstracts where a read task is kept and how its actions are posted, so MarkReadHandler can work
 * with any host that can hold one task and run delayed callbacks.
 */
package com.weltatix.jike.business.markread

import com.weltatix.jike.business.markread.task.ReadTask

interface ReadHost {
    fun setTask(task: ReadTask)
    fun getTask(): Any?
    fun postAction(runnable: Runnable)
    fun postActionDelayed(runnable: Runnable, delayMillis: Long)
    fun clearTask()
}
