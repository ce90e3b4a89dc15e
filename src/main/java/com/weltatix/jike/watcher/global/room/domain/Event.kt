/*
 * A Room row of the event table; an id left at 0 is assigned by Room on insert, and Java reads the
 * flag as isReadMark().
 */
package com.weltatix.jike.watcher.global.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One tracked event as the float board lists it: its content, its time, and whether it counts
 * as a read mark.
 */
@Entity(tableName = "event")
class Event {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var content: String? = null
    var ts: Long = 0
    @get:JvmName("isReadMark")
    var readMark: Boolean = false
}
