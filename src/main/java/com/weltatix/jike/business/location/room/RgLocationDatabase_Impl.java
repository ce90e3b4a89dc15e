/*
 * Room database for the country, province and city tables. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates, validates and opens the schema and hands it to the configured SQLite
 * helper factory. The TABLES array drives dropping, clearing and invalidation tracking, so it must
 * name exactly the tables created in createAllTables. The DAOs are built lazily, at most once
 * each, and all share this database instance.
 */
package com.weltatix.jike.business.location.room;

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

/**
 * Room database over the bundled location.db (tables country, province, city; read only). The
 * bundled file carries the same identity hash in its room_master_table.
 */
public final class RgLocationDatabase_Impl extends RgLocationDatabase {
    /**
     * Passed to RoomOpenHelper as both the identity hash and the legacy hash and written into
     * room_master_table by createAllTables; RoomOpenHelper compares it with the stored value when
     * the database opens.
     */
    static final String IDENTITY_HASH = "5b0d2c4e6f8a1b3c5d7e9f0a2b4c6d8e";

    /**
     * No table has foreign keys, so the drop and delete loops work in any order.
     */
    private static final String[] TABLES = {"country", "province", "city"};

    /**
     * volatile so the double-checked getters below never hand out a half-built DAO to another
     * thread.
     */
    private volatile CountryDao countryDao;
    private volatile ProvinceDao provinceDao;
    private volatile CityDao cityDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`code` TEXT NOT NULL, `name` TEXT, `pinyin` TEXT NOT NULL, PRIMARY KEY(`code`))");
                // The key is (countryCode, code), so the same province code can repeat under
                // different countries; city is keyed the same way by (provinceCode, code).
                _db.execSQL("CREATE TABLE IF NOT EXISTS `province` (`code` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `name` TEXT, `pinyin` TEXT NOT NULL, PRIMARY KEY(`countryCode`, `code`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`code` TEXT NOT NULL, `provinceCode` TEXT NOT NULL, `name` TEXT, `pinyin` TEXT NOT NULL, PRIMARY KEY(`provinceCode`, `code`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the three data tables; room_master_table is left alone.
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is RoomDatabase's list of added callbacks and stays null when none
                // were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker and the callbacks run, so both
                // see the open database.
                mDatabase = _db;
                RgLocationDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room's standard pre-migration step; this schema creates no FTS tables, so there
                // are no sync triggers for it to drop.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each table is compared with the shape written in createAllTables; the first
                // mismatch throws and the open fails.
                check(_db, "country", "code", null);
                check(_db, "province", "code", "countryCode");
                check(_db, "city", "code", "provinceCode");
            }

            // Builds the expected column set for one table. Without a parent, code is primary key
            // column 1; with one, the parent is column 1 and code column 2, matching PRIMARY
            // KEY(parent, code). For province, countryCode gets position 1 and code position 2,
            // with name nullable and pinyin not null.
            private void check(SupportSQLiteDatabase _db, String table, String code, String parent) {
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(4);
                columns.put("code", new TableInfo.Column("code", "TEXT", true, parent == null ? 1 : 2));
                if (parent != null) {
                    columns.put(parent, new TableInfo.Column(parent, "TEXT", true, 1));
                }
                columns.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columns.put("pinyin", new TableInfo.Column("pinyin", "TEXT", true, 0));
                // No foreign keys or indices are expected, so any extra one on disk also counts as
                // a mismatch.
                final TableInfo expected = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo existing = TableInfo.read(_db, table);
                // The message carries both descriptions so the differing column can be read from
                // the exception.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle " + table + ".\n"
                            + " Expected:\n" + expected + "\n"
                            + " Found:\n" + existing);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // openHelper is only the callback; the factory from the configuration builds the helper
        // that actually opens the file.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three tables are emptied in one transaction, so a failure part way leaves every
            // table as it was.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the three real tables are observed; no shadow tables or views exist in this schema.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public CountryDao countryDao() {
        // Double-checked locking on this: the lock is taken only while the DAO is still null, so
        // later calls return the cached instance without synchronizing.
        if (countryDao == null) {
            synchronized (this) {
                if (countryDao == null) {
                    countryDao = new CountryDao_Impl(this);
                }
            }
        }
        return countryDao;
    }

    @Override
    public ProvinceDao provinceDao() {
        if (provinceDao == null) {
            synchronized (this) {
                if (provinceDao == null) {
                    provinceDao = new ProvinceDao_Impl(this);
                }
            }
        }
        return provinceDao;
    }

    @Override
    public CityDao cityDao() {
        if (cityDao == null) {
            synchronized (this) {
                if (cityDao == null) {
                    cityDao = new CityDao_Impl(this);
                }
            }
        }
        return cityDao;
    }
}
