/*
 * Declares the Room database that stores events, HTTP captures and log entries in a file named
 * watcher.db, and hands out one process-wide instance. The instance is built lazily from
 * ServiceHub.application. Callers reach each table either through its DAO or through the rx
 * wrapper properties, which pass that DAO to the wrapper's getInstance.
 */
package com.weltatix.jike.watcher.global.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.watcher.global.room.dao.EventDao
import com.weltatix.jike.watcher.global.room.dao.HttpCaptureDao
import com.weltatix.jike.watcher.global.room.dao.LogDao
import com.weltatix.jike.watcher.global.room.domain.Event
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.global.room.rx.RxEventTable
import com.weltatix.jike.watcher.global.room.rx.RxHttpCaptureTable
import com.weltatix.jike.watcher.global.room.rx.RxLogTable

@Database(entities = [Event::class, HttpCapture::class, LogEntity::class], version = 2)
abstract class RgWatcherDatabase : RoomDatabase() {

    abstract fun getEventDao(): EventDao

    abstract fun getHttpCaptureDao(): HttpCaptureDao

    abstract fun getLogDao(): LogDao

    /**
     * Each read calls getInstance, but the wrapper keeps the first instance it built, so later DAO
     * objects passed here are ignored.
     */
    val rxEventTable: RxEventTable
        get() = RxEventTable.getInstance(getEventDao())

    val rxHttpCaptureTable: RxHttpCaptureTable
        get() = RxHttpCaptureTable.getInstance(getHttpCaptureDao())

    val rxLogTable: RxLogTable
        get() = RxLogTable.getInstance(getLogDao())

    companion object {

        val instance: RgWatcherDatabase
            get() {
                return INSTANCE
            }

        // The lazy delegate builds the database on the first read of instance, so
        // ServiceHub.application must be available by then.
        private val INSTANCE by lazy {
            buildDatabase(ServiceHub.application)
        }

        private fun buildDatabase(context: Context): RgWatcherDatabase {
            // With fallbackToDestructiveMigration, a version change that has no migration drops
            // and recreates the tables, so the stored rows are lost.
            return Room.databaseBuilder(context, RgWatcherDatabase::class.java, "watcher.db").fallbackToDestructiveMigration().build()
        }
    }
}
