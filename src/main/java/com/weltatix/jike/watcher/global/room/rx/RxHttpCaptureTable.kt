/*
 * Wraps HttpCaptureDao for the UI: lists are read on the io scheduler and observed on the main
 * thread, and URL searches keep only captures whose type is NORMAL. Single inserts call the DAO
 * directly on the caller's thread with no buffering, while deletes go through
 * RxUtils.createFromCallable. One instance is kept in the companion object.
 */
package com.weltatix.jike.watcher.global.room.rx

import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.watcher.global.room.dao.HttpCaptureDao
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class RxHttpCaptureTable private constructor(private val httpCaptureDao: HttpCaptureDao) {

    fun saveCapture(httpCapture: HttpCapture) {
        httpCaptureDao.insert(httpCapture)
    }

    fun deleteCapturesBefore(time: Long) {
        RxUtils.createFromCallable(AsyncTask { httpCaptureDao.deleteBefore(time) })
                .subscribe()
    }

    val allCaptures: Flowable<List<HttpCapture>>
        get() = httpCaptureDao.selectAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    fun searchByUrl(query: String): Flowable<List<HttpCapture>> {
        // "api" becomes "%api%" and matches any request_url_string containing it; the NORMAL
        // filter then drops other capture types, which allCaptures does not do.
        return httpCaptureDao.selectByUrl("%$query%")
                .map(NormalCaptureFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun clearExpiredCaptures() {
        deleteCapturesBefore(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))
    }

    /**
     * Copies the matching captures into a new list; an empty input, or one with no NORMAL entries,
     * yields an empty list.
     */
    private object NormalCaptureFilter : Function<List<HttpCapture>, List<HttpCapture>> {
        override fun apply(httpCaptures: List<HttpCapture>): List<HttpCapture> {
            val result: MutableList<HttpCapture> = mutableListOf()
            result.addAll(httpCaptures.filter { "NORMAL" == it.type })
            return result
        }
    }

    companion object {
        private var instance: RxHttpCaptureTable? = null

        /**
         * Later calls return the first instance and ignore the DAO argument.
         */
        fun getInstance(httpCaptureDao: HttpCaptureDao): RxHttpCaptureTable {
            if (instance == null) {
                instance = RxHttpCaptureTable(httpCaptureDao)
            }
            return instance as RxHttpCaptureTable
        }
    }
}
