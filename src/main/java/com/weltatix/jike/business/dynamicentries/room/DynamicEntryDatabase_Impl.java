/*
 * Room database implementation for a single table, entry, whose rows are MeEntry objects.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the table, records the schema
 * hash, forwards create and open events to registered callbacks, and checks the live table against
 * the expected columns. clearAllTables empties the table in a transaction, and the invalidation
 * tracker watches only entry. getMeEntryDao lazily creates one EntryDaoImpl, which shares this
 * database.
 */
package com.weltatix.jike.business.dynamicentries.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DynamicEntryDatabase_Impl extends DynamicEntryDatabase {
    /**
     * volatile so that the unlocked read in getMeEntryDao sees a fully built DAO once another
     * thread has published it.
     */
    private volatile MeEntryDao entryDaoInstance;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 schema; changing any column of entry needs a new version and hash, or the
        // check in validateMigration throws on open.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags must match validateMigration and the
                // DAO's SQL. id is the only primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `entry` (`id` TEXT NOT NULL, `text` TEXT NOT NULL, `url` TEXT NOT NULL, `icon` TEXT NOT NULL, `markUpdatedAt` INTEGER NOT NULL, `markForFirstInstall` INTEGER NOT NULL, `clickedUpdateAt` INTEGER NOT NULL, `isFirstInstall` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the first hash argument passed to
                // RoomOpenHelper below, otherwise later opens treat the schema as changed.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '242f23da1c7020e068ffde6bbb9d67a5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entry table is dropped, and Room's master table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `entry`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Callbacks run in registration order, and a null list means none were registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and invalidation tracking is set up before user callbacks
                // run, so callbacks see a tracked database.
                mDatabase = _db;
                DynamicEntryDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected schema. Each Column takes a name, type, NOT NULL flag and
                // primary-key position, so id has position 1 and all others 0.
                final HashMap<String, TableInfo.Column> _columnsEntry = new HashMap<String, TableInfo.Column>(8);
                _columnsEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsEntry.put("text", new TableInfo.Column("text", "TEXT", true, 0));
                _columnsEntry.put("url", new TableInfo.Column("url", "TEXT", true, 0));
                _columnsEntry.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
                _columnsEntry.put("markUpdatedAt", new TableInfo.Column("markUpdatedAt", "INTEGER", true, 0));
                _columnsEntry.put("markForFirstInstall", new TableInfo.Column("markForFirstInstall", "INTEGER", true, 0));
                _columnsEntry.put("clickedUpdateAt", new TableInfo.Column("clickedUpdateAt", "INTEGER", true, 0));
                _columnsEntry.put("isFirstInstall", new TableInfo.Column("isFirstInstall", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEntry = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEntry = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEntry = new TableInfo("entry", _columnsEntry, _foreignKeysEntry, _indicesEntry);
                // Reads the table as it exists after migration. Any difference in columns, foreign
                // keys or indices throws and aborts the open.
                final TableInfo _existingEntry = TableInfo.read(_db, "entry");
                if (!_infoEntry.equals(_existingEntry)) {
                    throw new IllegalStateException("Migration didn't properly handle entry(com.weltatix.jike.data.server.meta.configs.MeEntry).\n"
                            + " Expected:\n" + _infoEntry + "\n"
                            + " Found:\n" + _existingEntry);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "242f23da1c7020e068ffde6bbb9d67a5", "cbf7cb1b2105bab13a60f9c0e22a68e9");
        // The RoomOpenHelper is the SQLite callback, so create, upgrade and open all pass through
        // the delegate above, using the configured factory and file name.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. Deletion runs in one transaction, and if it throws,
        // endTransaction rolls back without setTransactionSuccessful.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `entry`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Declares no shadow tables or views, so observers are notified only for changes to entry.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "entry");
    }

    @Override
    public MeEntryDao getMeEntryDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second null
        // check under the lock stops two threads from both creating an EntryDaoImpl.
        if (entryDaoInstance != null) {
            return entryDaoInstance;
        } else {
            synchronized (this) {
                if (entryDaoInstance == null) {
                    entryDaoInstance = new EntryDaoImpl(this);
                }
                return entryDaoInstance;
            }
        }
    }
}
