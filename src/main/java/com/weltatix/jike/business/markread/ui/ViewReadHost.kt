/*
 * ReadHost backed by a view. The task lives in the view's tag under R.id.mark_read_task, so a
 * reused view still holds its previous task until clearTask. Actions are posted through
 * ContextUtils with the view's context.
 */
package com.weltatix.jike.business.markread.ui

import android.view.View
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.business.markread.task.ReadTask
import com.weltatix.jike.core.util.ContextUtils
import io.belvinor.jellow.R

class ViewReadHost(private val itemView: View) : ReadHost {
    override fun setTask(task: ReadTask) {
        itemView.setTag(R.id.mark_read_task, task)
    }

    override fun getTask(): Any? = itemView.getTag(R.id.mark_read_task)

    override fun postActionDelayed(runnable: Runnable, delayMillis: Long) {
        ContextUtils.postDelayed(itemView.context, runnable, delayMillis)
    }

    override fun postAction(runnable: Runnable) {
        ContextUtils.post(itemView.context, runnable)
    }

    override fun clearTask() {
        // A null tag makes getTask return null, so finishTask stops at its cast.
        itemView.setTag(R.id.mark_read_task, null)
    }
}
