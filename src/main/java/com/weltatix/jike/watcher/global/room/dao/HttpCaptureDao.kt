/*
 * Room access to the http_capture table: a full listing and a URL pattern search, each
 * newest-first by id and re-emitted on change, plus batch insert and deletion by age.
 */
package com.weltatix.jike.watcher.global.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import io.reactivex.Flowable

@Dao
interface HttpCaptureDao {

    @Query("select * from http_capture order by id desc")
    fun selectAll(): Flowable<List<HttpCapture>>

    @Query("select * from http_capture where request_url_string like :query order by id desc")
    fun selectByUrl(query: String): Flowable<List<HttpCapture>>

    @Insert
    fun insert(vararg httpCapture: HttpCapture)

    /**
     * Rows are aged by request_start_time, not by their id order.
     */
    @Query("delete from http_capture where request_start_time < :time")
    fun deleteBefore(time: Long)
}
