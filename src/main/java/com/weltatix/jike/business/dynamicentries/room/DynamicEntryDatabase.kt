/*
 * Room database of MeEntry rows, with one file per logged-in user and a singleton that is rebuilt
 * when the username changes. syncAndLoadEntries merges the served list into the table on the io
 * scheduler, then reads every row. recordClick stamps one entry as clicked and writes it back.
 */
package com.weltatix.jike.business.dynamicentries.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.global.UserManager
import io.reactivex.Observable

@Database(entities = [MeEntry::class], version = 1, exportSchema = false)
abstract class DynamicEntryDatabase : RoomDatabase() {

    abstract fun getMeEntryDao(): MeEntryDao

    companion object {

        /**
         * Volatile so the unlocked first read in getDatabase sees an instance fully published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: DynamicEntryDatabase? = null

        fun getDatabase(): DynamicEntryDatabase {
            val name = getDatabaseName()
            // The name is checked on every call, so after a user switch the cached instance no
            // longer matches and a new one is built, e.g. "amy_dynamic_me_entry_db" versus
            // "default_dynamic_me_entry_db".
            return INSTANCE?.takeIf { it.openHelper.databaseName == name }
                    ?: synchronized(this) {
                        // Checked again under the lock so two racing threads don't both build a
                        // database.
                        INSTANCE?.takeIf { it.openHelper.databaseName == name }
                                ?: buildDatabase().also { INSTANCE = it }
                    }
        }

        private fun buildDatabase() = Room.databaseBuilder(ServiceHub.getApplication(), DynamicEntryDatabase::class.java, getDatabaseName())
                .fallbackToDestructiveMigration()
                .build()

        // One database file per user
        private fun getDatabaseName() = "${UserManager.getInstance().user?.username
                ?: "default"}_dynamic_me_entry_db"

        fun syncAndLoadEntries(entries: List<MeEntry>): Observable<List<MeEntry>> {
            // flatMap makes the read start only after the merge has finished writing.
            return RxUtil.io { mergeEntries(entries) }
                    .flatMap {
                        RxUtil.io {
                            getDatabase()
                                    .getMeEntryDao()
                                    .selectAll()
                        }
                    }
        }

        /**
         * Fire-and-forget; it mutates the passed entry itself before storing it.
         */
        fun recordClick(entry: MeEntry) {
            RxUtil.io {
                entry.clickedUpdateAt = System.currentTimeMillis()
                entry.isFirstInstall = false
                getDatabase()
                        .getMeEntryDao()
                        .insert(entry)
                MeEntryRepository.getShowNewTracker().markClicked(entry)
            }.subscribe()
        }

        // Keeps the click state of stored entries, stores newly served ones and drops stored
        // entries no longer served;
        // on the very first sync every entry counts as newly installed.
        private fun mergeEntries(entries: List<MeEntry>) {
            // The file check comes before any DAO query, because opening the database creates the
            // file and would hide a first sync.
            val dbExists = AppDirectories.getDatabaseFile(getDatabaseName()).exists()
            val dao = getDatabase().getMeEntryDao()
            if (dbExists) {
                val existEntries = dao.selectAll()
                entries.forEach { entry ->
                    existEntries.find { it == entry }?.also {
                        entry.clickedUpdateAt = it.clickedUpdateAt
                        entry.isFirstInstall = it.isFirstInstall
                        dao.insert(entry)
                    } ?: dao.insert(entry)
                }
                (existEntries as MutableList<MeEntry>).removeAll(entries)
                if (existEntries.isNotEmpty()) dao.deleteAll(existEntries)
            } else {
                entries.forEach {
                    it.isFirstInstall = true
                }
                dao.insertAll(entries)
            }
        }
    }
}
