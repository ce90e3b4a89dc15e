/*
 * A Room row of the log table; an id left at 0 is assigned by Room on insert, and tag and error
 * may be null.
 */
package com.weltatix.jike.watcher.global.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One log line kept for the debug board; its time is when the entry was made.
 */
@Entity(tableName = "log")
class LogEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var tag: String? = null
    var message: String = ""
    var priority: Int = 0
    var error: String? = null
    var ts: Long = System.currentTimeMillis()
}
