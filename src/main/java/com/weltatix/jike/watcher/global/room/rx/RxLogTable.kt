/*
 * Wraps LogDao with a BatchBuffer that writes gathered entries in one vararg insert. Tag searches
 * are queried on the io scheduler and delivered on the main thread. Logging only happens when the
 * beta or debuggable flag is set, and deletes go through RxUtils.createFromCallable.
 */
package com.weltatix.jike.watcher.global.room.rx

import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.watcher.global.room.dao.LogDao
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import com.weltatix.jike.watcher.global.support.BatchBuffer
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxLogTable private constructor(private val logDao: LogDao) {

    private val insertBuffer: BatchBuffer<LogEntity> = BatchBuffer { logDao.insert(*it.toTypedArray()) }.apply {
        // 10 * 1000 ms sets the interval to 10 seconds; RxEventTable leaves its buffer interval
        // unset.
        setIntervalMillis(10 * 1000L)
    }

    // The entry is only built when it is actually going to be stored
    fun saveLog(log: () -> LogEntity) {
        if (DisplayUtil.isBetaUser || SystemUtil.isDebuggable) {
            insertBuffer.scheduleFlush()
            insertBuffer.add(log())
        }
    }

    fun searchLogs(query: String): Flowable<List<LogEntity>> {
        // Tags are matched by substring: "net" becomes "%net%".
        return logDao.list("%$query%")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteLogsBefore(time: Long) {
        RxUtils.createFromCallable(AsyncTask { logDao.deleteBefore(time) })
                .subscribe()
    }

    companion object {
        private var instance: RxLogTable? = null

        /**
         * Later calls return the first instance and ignore the eventDao argument.
         */
        fun getInstance(eventDao: LogDao): RxLogTable {
            if (instance == null) {
                instance = RxLogTable(eventDao)
            }
            return instance as RxLogTable
        }
    }
}
