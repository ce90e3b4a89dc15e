/*
 * Wraps EventDao so the UI gets event lists that are queried on the io scheduler and delivered on
 * the Android main thread. Writes go through a BatchBuffer, which calls the DAO's vararg insert
 * with each gathered batch. Saving only happens when the debuggable or beta flag is set. Deletes
 * run through RxUtils.createFromCallable and are started with subscribe. One instance is kept in
 * the companion object.
 */
package com.weltatix.jike.watcher.global.room.rx

import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.watcher.global.room.dao.EventDao
import com.weltatix.jike.watcher.global.room.domain.Event
import com.weltatix.jike.watcher.global.support.BatchBuffer
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RxEventTable private constructor(private val eventDao: EventDao) {

    /**
     * Spreads each flushed list into the vararg, so a whole batch is inserted in a single DAO
     * call.
     */
    private val insertBuffer: BatchBuffer<Event> = BatchBuffer { eventDao.insert(*it.toTypedArray()) }

    val unmarkedEvents: Flowable<List<Event>>
        get() = eventDao.selectByMark(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    val markedEvents: Flowable<List<Event>>
        get() = eventDao.selectByMark(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    fun searchUnmarkedEvents(query: String): Flowable<List<Event>> {
        // Wraps the query in %, so "log" becomes "%log%" and matches any event name that contains
        // it.
        return eventDao.selectByMarkAndQuery(false, "%$query%")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchMarkedEvents(query: String): Flowable<List<Event>> {
        return eventDao.selectByMarkAndQuery(true, "%$query%")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveEvent(event: Event) {
        // When neither flag is true, the event is dropped without touching the buffer.
        if (SystemUtil.isDebuggable || DisplayUtil.isBetaUser) {
            insertBuffer.scheduleFlush()
            insertBuffer.add(event)
        }
    }

    fun deleteEventsBefore(time: Long) {
        RxUtils.createFromCallable(AsyncTask { eventDao.deleteBefore(time) })
                .subscribe()
    }

    fun clearExpiredEvents() {
        deleteEventsBefore(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))
    }

    companion object {
        private var instance: RxEventTable? = null

        /**
         * Later calls return the first instance and ignore the eventDao they pass.
         */
        fun getInstance(eventDao: EventDao): RxEventTable {
            if (instance == null) {
                instance = RxEventTable(eventDao)
            }
            return instance as RxEventTable
        }
    }
}
