/*
 * Room access to the log table: a tag pattern search that emits newest-first lists on change,
 * batch insert, and deletion of rows older than a given time.
 */
package com.weltatix.jike.watcher.global.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import io.reactivex.Flowable

@Dao
interface LogDao {

    @Query("select * from log where tag like :query order by id desc")
    fun list(query: String): Flowable<List<LogEntity>>

    @Insert
    fun insert(vararg log: LogEntity)

    @Query("delete from log where time < :time")
    fun deleteBefore(time: Long)
}
