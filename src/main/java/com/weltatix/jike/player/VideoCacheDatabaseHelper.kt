/*
 * This is a SQLiteOpenHelper on the application from ServiceHub, for the file
 * exoplayer_internal.db at version 1. Both callbacks are empty, so it creates and migrates nothing
 * itself.
 */
package com.weltatix.jike.player

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.weltatix.jike.core.ServiceHub

/**
 * The database that the video cache keeps its index in; the cache creates its own tables.
 */
class VideoCacheDatabaseHelper : SQLiteOpenHelper(ServiceHub.application, "exoplayer_internal.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
