/*
 * A Room database that exposes search, video and media DAOs and builds helper objects on top of
 * them. obtainDatabase lazily creates one shared instance per process. Its file name comes from
 * the auto-login user at the moment of that first call, so the name stays fixed for the life of
 * the instance.
 */
package com.weltatix.jike.model.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weltatix.jike.business.media.dao.MediaContextRepository
import com.weltatix.jike.business.search.history.SearchHistoryDao
import com.weltatix.jike.business.search.history.SearchHistoryRepository
import com.weltatix.jike.business.video.position.VideoDao
import com.weltatix.jike.business.video.position.VideoHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.model.api.AccountApi

abstract class RgAppDatabase : RoomDatabase() {

    abstract fun getSearchDao(): SearchHistoryDao

    abstract fun getVideoDao(): VideoDao

    abstract fun getMediaDao(): MediaContextRepository

    /**
     * Clears only the search history table; the Observable is subscribed with no handlers, so the
     * result and any error are dropped.
     */
    fun clearCacheAsync() {
        RxUtils.createFromCallable { getSearchDao().clearHistory() }
                .subscribe()
    }

    fun getSearchHelper(): SearchHistoryRepository {
        return SearchHistoryRepository.obtain(getSearchDao())
    }

    fun getVideoHelper(): VideoHelper {
        return VideoHelper.getInstance(getVideoDao())
    }

    companion object {

        @Volatile
        private var database: RgAppDatabase? = null

        @JvmStatic
        fun obtainDatabase(): RgAppDatabase {
            // Reads the volatile field once; the second check inside the lock stops two threads
            // from each building an instance.
            var db = database
            if (db == null) {
                synchronized(this) {
                    db = database
                    if (db == null) {
                        db = buildDatabase(ServiceHub.getApplication())
                        database = db
                    }
                }
            }
            // Non-null here, because it was either read non-null or assigned inside the lock.
            return db!!
        }

        // One database file per logged-in user, "default" when nobody is logged in
        private fun buildDatabase(context: Context): RgAppDatabase {
            // An empty auto user is filtered to null and falls back to "default"; username "u1"
            // gives the file "u1_jike_room".
            val username = AccountApi.getAutoUser().takeIf { !it.isEmpty }?.username
            // On a schema version with no migration, Room drops and recreates the tables, so
            // cached rows are lost.
            return Room.databaseBuilder(context, RgAppDatabase::class.java, "${username ?: "default"}_jike_room")
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}
