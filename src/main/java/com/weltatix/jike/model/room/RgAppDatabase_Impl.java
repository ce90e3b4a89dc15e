/*
 * Implements the Room database with three tables, videoPlayPosition, searchHistory and music, at
 * schema version 12. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops,
 * validates and announces those tables. It then hands that helper as the callback to the
 * configured SQLite open helper factory. onOpen stores the opened database and starts invalidation
 * tracking before any registered callbacks run, and validateMigration checks each live table
 * against the expected layout after a migration. The three DAO getters each build one instance
 * lazily, using double-checked locking on volatile fields, and every DAO shares this database.
 */
package com.weltatix.jike.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weltatix.jike.business.media.dao.MediaContextDao;
import com.weltatix.jike.business.media.dao.MediaContextRepository;
import com.weltatix.jike.business.search.history.SearchHistoryDao;
import com.weltatix.jike.business.search.history.SearchHistoryDao_Impl;
import com.weltatix.jike.business.video.position.VideoDao;
import com.weltatix.jike.business.video.position.VideoPlayPositionDao;

import java.util.HashMap;
import java.util.HashSet;

public final class RgAppDatabase_Impl extends RgAppDatabase {
    /**
     * Each DAO field stays null until its getter first runs; volatile makes the unlocked first
     * read see a fully built instance.
     */
    private volatile SearchHistoryDao searchDao;

    private volatile VideoDao videoPlayPositionDao;

    private volatile MediaContextRepository mediaContextDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 12 is the schema version; the identity hash and legacy hash passed
        // after the delegate let RoomOpenHelper check that the stored schema matches this code.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // videoPlayPosition uses the composite key (id, type), so it holds one row per id
                // and type pair; the other two tables key on id alone.
                db.execSQL("CREATE TABLE IF NOT EXISTS `videoPlayPosition` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `searchHistory` (`id` TEXT NOT NULL, `text` TEXT, `type` TEXT, `isMyScene` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`audio` TEXT NOT NULL, `param` TEXT NOT NULL, `id` TEXT NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps the schema identity hash, which RoomOpenHelper reads on
                // later opens; the inserted value must equal the identity hash passed to the
                // helper below.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e6995833d733fd5a1d24af97f529bcb')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the app tables, so room_master_table survives a schema rebuild.
                db.execSQL("DROP TABLE IF EXISTS `videoPlayPosition`");
                db.execSQL("DROP TABLE IF EXISTS `searchHistory`");
                db.execSQL("DROP TABLE IF EXISTS `music`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null, and this guard skips notification in that case; the same
                // guard appears in onOpen.
                if (RgAppDatabase_Impl.this.mCallbacks != null) {
                    int size = RgAppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RgAppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database must be stored and the invalidation tracker set up before the
                // callbacks run, so callbacks that query see a working database with change
                // tracking.
                RgAppDatabase_Impl.this.mDatabase = db;
                RgAppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (RgAppDatabase_Impl.this.mCallbacks != null) {
                    int size = RgAppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RgAppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step and removes FTS sync triggers so they cannot
                // interfere while tables are altered.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each TableInfo.Column takes a name, an SQL type, a not-null flag and a primary
                // key position, where 0 means not in the key; id is position 1 and type is
                // position 2, matching PRIMARY KEY(id, type).
                HashMap videoColumns = new HashMap(3);
                videoColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                videoColumns.put("type", new TableInfo.Column("type", "TEXT", true, 2));
                videoColumns.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
                HashSet videoForeignKeys = new HashSet(0);
                HashSet videoIndices = new HashSet(0);
                TableInfo videoInfo = new TableInfo("videoPlayPosition", videoColumns, videoForeignKeys, videoIndices);
                TableInfo videoExisting = TableInfo.read(db, "videoPlayPosition");
                // Any difference in columns, types, nullability, key order, foreign keys or
                // indices fails the open and shows both layouts, so a migration that leaves a
                // table different from createAllTables is caught.
                if (!videoInfo.equals(videoExisting)) {
                    throw new IllegalStateException("Migration didn't properly handle videoPlayPosition(com.weltatix.jike.video.domain.VideoPlayPositionEntity).\n Expected:\n" + videoInfo + "\n Found:\n" + videoExisting);
                }
                HashMap searchColumns = new HashMap(5);
                searchColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                // text and type are nullable here to match the searchHistory DDL, which lacks NOT
                // NULL on them; changing only one side breaks validation.
                searchColumns.put("text", new TableInfo.Column("text", "TEXT", false, 0));
                searchColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                searchColumns.put("isMyScene", new TableInfo.Column("isMyScene", "INTEGER", true, 0));
                searchColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
                HashSet searchForeignKeys = new HashSet(0);
                HashSet searchIndices = new HashSet(0);
                TableInfo searchInfo = new TableInfo("searchHistory", searchColumns, searchForeignKeys, searchIndices);
                TableInfo searchExisting = TableInfo.read(db, "searchHistory");
                if (!searchInfo.equals(searchExisting)) {
                    throw new IllegalStateException("Migration didn't properly handle searchHistory(com.weltatix.jike.business.search.domain.SearchHistory).\n Expected:\n" + searchInfo + "\n Found:\n" + searchExisting);
                }
                HashMap musicColumns = new HashMap(4);
                musicColumns.put("audio", new TableInfo.Column("audio", "TEXT", true, 0));
                musicColumns.put("param", new TableInfo.Column("param", "TEXT", true, 0));
                musicColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                musicColumns.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
                HashSet musicForeignKeys = new HashSet(0);
                HashSet musicIndices = new HashSet(0);
                TableInfo musicInfo = new TableInfo("music", musicColumns, musicForeignKeys, musicIndices);
                TableInfo musicExisting = TableInfo.read(db, "music");
                if (!musicInfo.equals(musicExisting)) {
                    throw new IllegalStateException("Migration didn't properly handle music(com.weltatix.jike.business.media.domain.MediaContext).\n Expected:\n" + musicInfo + "\n Found:\n" + musicExisting);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "5e6995833d733fd5a1d24af97f529bcb", "f9975fc6129bc8d96ee4f8a70629e3d9");
        // Registering the RoomOpenHelper as the SQLite callback routes create, upgrade and open
        // events to the delegate above.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Deletes rows but keeps the tables, and must run off the main thread; the three deletes
        // commit together or not at all.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `videoPlayPosition`");
            db.execSQL("DELETE FROM `searchHistory`");
            db.execSQL("DELETE FROM `music`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Watches the three tables so observers are told of changes; the two empty maps mean there
        // are no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "videoPlayPosition", "searchHistory", "music");
    }

    @Override
    public SearchHistoryDao getSearchDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock, and the
        // recheck inside the lock stops two threads from each creating one.
        if (this.searchDao != null) {
            return this.searchDao;
        }
        synchronized (this) {
            if (this.searchDao == null) {
                this.searchDao = new SearchHistoryDao_Impl(this);
            }
        }
        return this.searchDao;
    }

    @Override
    public VideoDao getVideoDao() {
        // Uses the same lazy pattern; the field is typed VideoDao, but the instance built is a
        // VideoPlayPositionDao.
        if (this.videoPlayPositionDao != null) {
            return this.videoPlayPositionDao;
        }
        synchronized (this) {
            if (this.videoPlayPositionDao == null) {
                this.videoPlayPositionDao = new VideoPlayPositionDao(this);
            }
        }
        return this.videoPlayPositionDao;
    }

    @Override
    public MediaContextRepository getMediaDao() {
        // Uses the same lazy pattern; the field is typed MediaContextRepository, but the instance
        // built is a MediaContextDao.
        if (this.mediaContextDao != null) {
            return this.mediaContextDao;
        }
        synchronized (this) {
            if (this.mediaContextDao == null) {
                this.mediaContextDao = new MediaContextDao(this);
            }
        }
        return this.mediaContextDao;
    }
}
