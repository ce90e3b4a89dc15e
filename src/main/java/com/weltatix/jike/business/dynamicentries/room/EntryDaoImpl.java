/*
 * Maps MeEntry objects to and from rows of the entry table. The constructor builds three statement
 * adapters over the shared database, for insert-or-replace, delete by id and update by id. Each
 * write method runs its adapter inside its own transaction, which commits only if the adapter
 * returns normally. selectAll reads every row back into new MeEntry objects. In both directions,
 * booleans are stored as integers.
 */
package com.weltatix.jike.business.dynamicentries.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltatix.jike.data.server.meta.configs.MeEntry;

import java.util.ArrayList;
import java.util.List;

public final class EntryDaoImpl implements MeEntryDao {
    /**
     * Database used for every transaction and query, and passed to each adapter.
     */
    private final RoomDatabase __db;

    /**
     * Each adapter holds one SQL string and a binder, and its compiled statement is shared across
     * calls.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMeEntry;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMeEntry;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMeEntry;

    public EntryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMeEntry = new EntityInsertionAdapter<MeEntry>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an entry whose id already exists replaces the old row instead
                // of failing, so insert also acts as an upsert.
                return "INSERT OR REPLACE INTO `entry`(`id`,`text`,`url`,`icon`,`markUpdatedAt`,`markForFirstInstall`,`clickedUpdateAt`,`isFirstInstall`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MeEntry value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIcon());
                }
                stmt.bindLong(5, value.getMarkUpdatedAt());
                final int _tmp;
                // true is stored as 1 and false as 0. selectAll reads any non-zero value back as
                // true.
                _tmp = value.getMarkForFirstInstall() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getClickedUpdateAt());
                final int _tmp_1;
                _tmp_1 = value.isFirstInstall() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
            }
        };
        this.__deletionAdapterOfMeEntry = new EntityDeletionOrUpdateAdapter<MeEntry>(__db) {
            @Override
            public String createQuery() {
                // Only the id selects the row, so all other fields of the passed entry are
                // ignored.
                return "DELETE FROM `entry` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MeEntry value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__updateAdapterOfMeEntry = new EntityDeletionOrUpdateAdapter<MeEntry>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict, such as a NOT NULL violation, undoes this
                // statement and throws.
                return "UPDATE OR ABORT `entry` SET `id` = ?,`text` = ?,`url` = ?,`icon` = ?,`markUpdatedAt` = ?,`markForFirstInstall` = ?,`clickedUpdateAt` = ?,`isFirstInstall` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MeEntry value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getIcon());
                }
                stmt.bindLong(5, value.getMarkUpdatedAt());
                final int _tmp;
                _tmp = value.getMarkForFirstInstall() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getClickedUpdateAt());
                final int _tmp_1;
                _tmp_1 = value.isFirstInstall() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                // id is bound both as the new value at placeholder 1 and as the WHERE key at
                // placeholder 9, so update never changes a row's key. An entry with no matching
                // row updates nothing and raises no error.
                if (value.id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.id);
                }
            }
        };
    }

    @Override
    public void insert(MeEntry entry) {
        // Throws if called inside a suspending transaction. If the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMeEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<? extends MeEntry> entries) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entries are written in one transaction, so a failure partway leaves none of them
            // stored. An empty list writes nothing.
            __insertionAdapterOfMeEntry.insert(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<? extends MeEntry> entries) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per entry. Ids with no stored row are
            // passed over without error.
            __deletionAdapterOfMeEntry.handleMultiple(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(MeEntry entry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the affected-row count, which is dropped here, so callers cannot tell
            // whether a row existed.
            __updateAdapterOfMeEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MeEntry> selectAll() {
        // No ORDER BY, so row order is whatever SQLite returns.
        final String _sql = "select * from entry";
        // The query takes zero arguments, and the pooled statement is released in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Indices are looked up once by name, so the column order of select * does not matter.
            // A missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfMarkUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "markUpdatedAt");
            final int _cursorIndexOfMarkForFirstInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "markForFirstInstall");
            final int _cursorIndexOfClickedUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "clickedUpdateAt");
            final int _cursorIndexOfIsFirstInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstInstall");
            // Presized to the row count, so an empty table returns an empty list, not null.
            final List<MeEntry> _result = new ArrayList<MeEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MeEntry _item;
                _item = new MeEntry();
                // id is assigned directly as a field, while every other column goes through a
                // setter.
                _item.id = _cursor.getString(_cursorIndexOfId);
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _item.setText(_tmpText);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final long _tmpMarkUpdatedAt;
                _tmpMarkUpdatedAt = _cursor.getLong(_cursorIndexOfMarkUpdatedAt);
                _item.setMarkUpdatedAt(_tmpMarkUpdatedAt);
                final boolean _tmpMarkForFirstInstall;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMarkForFirstInstall);
                // Any non-zero integer becomes true. For example, a stored 1 gives true, and 0
                // gives false.
                _tmpMarkForFirstInstall = _tmp != 0;
                _item.setMarkForFirstInstall(_tmpMarkForFirstInstall);
                final long _tmpClickedUpdateAt;
                _tmpClickedUpdateAt = _cursor.getLong(_cursorIndexOfClickedUpdateAt);
                _item.setClickedUpdateAt(_tmpClickedUpdateAt);
                final boolean _tmpIsFirstInstall;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFirstInstall);
                _tmpIsFirstInstall = _tmp_1 != 0;
                _item.setFirstInstall(_tmpIsFirstInstall);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
