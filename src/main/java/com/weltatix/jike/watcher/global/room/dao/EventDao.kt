/*
 * Room queries over the event table, split by the marked flag, that emit a fresh newest-first list
 * whenever the table changes, plus batch insert and deletion by time.
 */
package com.weltatix.jike.watcher.global.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.weltatix.jike.watcher.global.room.domain.Event
import io.reactivex.Flowable

@Dao
interface EventDao {

    @Query("select * from event where marked = :marked order by id desc")
    fun selectByMark(marked: Boolean): Flowable<List<Event>>

    /**
     * query is used as a LIKE pattern exactly as given; RxEventTable adds the % wildcards.
     */
    @Query("select * from event where marked = :marked and name like :query order by id desc")
    fun selectByMarkAndQuery(marked: Boolean, query: String): Flowable<List<Event>>

    @Insert
    fun insert(vararg event: Event)

    @Query("delete from event where time < :time")
    fun deleteBefore(time: Long)
}
