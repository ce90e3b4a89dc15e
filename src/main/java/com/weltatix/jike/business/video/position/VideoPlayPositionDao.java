/*
 * Room data access object for the videoPlayPosition table, implementing VideoDao over a
 * RoomDatabase. The constructor builds an insertion, a deletion and an update adapter for
 * MediableRecord. Each adapter pairs an SQL statement with a bind method that maps getMediableId,
 * getMediableType and getTimestamp to parameters, and the timestamp is stored in the position
 * column. Each write runs its adapter inside its own transaction. findRecord reads one row back by
 * id and type into a new MediableRecord.
 */
package com.weltatix.jike.business.video.position;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import com.weltatix.jike.video.model.MediableRecord;

import java.util.List;

public final class VideoPlayPositionDao implements VideoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfMediableRecord;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMediableRecord;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMediableRecord;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VideoPlayPositionDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMediableRecord = new EntityInsertionAdapter<MediableRecord>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means that a row conflicting with an existing row on a
                // uniqueness constraint replaces the old row instead of failing.
                return "INSERT OR REPLACE INTO `" + "videoPlayPosition" + "`(`" + "id" + "`,`" + "type" + "`,`" + "position" + "`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediableRecord value) {
                // A null id or type is bound as SQL NULL rather than passed to bindString.
                // Parameter indexes 1 to 3 follow the column order in the query.
                if (value.getMediableId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMediableType());
                }
                stmt.bindLong(3, value.getTimestamp());
            }
        };
        this.__deletionAdapterOfMediableRecord = new EntityDeletionOrUpdateAdapter<MediableRecord>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on both id and type. Because = never matches NULL in SQL, a
                // record with a null id or type deletes nothing.
                return "DELETE FROM `" + "videoPlayPosition" + "` WHERE `" + "id" + "` = ? AND `" + "type" + "` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediableRecord value) {
                if (value.getMediableId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMediableType());
                }
            }
        };
        this.__updateAdapterOfMediableRecord = new EntityDeletionOrUpdateAdapter<MediableRecord>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 3 set the columns and parameters 4 and 5 select the row, all
                // taken from the same record. So id and type keep their values and in effect only
                // position changes. OR ABORT makes a constraint failure abort this statement.
                return "UPDATE OR ABORT `" + "videoPlayPosition" + "` SET `" + "id" + "` = ?,`" + "type" + "` = ?,`" + "position" + "` = ? WHERE `" + "id" + "` = ? AND `" + "type" + "` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediableRecord value) {
                if (value.getMediableId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMediableType());
                }
                stmt.bindLong(3, value.getTimestamp());
                if (value.getMediableId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMediableType());
                }
            }
        };
        // Statement that removes every row. SharedSQLiteStatement lets Room compile it once and
        // hand out the same compiled statement between acquire and release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "delete from videoPlayPosition";
                return _query;
            }
        };
    }

    @Override
    public void insert(MediableRecord video) {
        // The database must be usable on this thread before any transaction begins.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMediableRecord.insert(video);
            // This marks the transaction successful. Without it, the finally block ends the
            // transaction with a rollback, so a failed write leaves no partial change.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<? extends MediableRecord> videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction, so an exception partway through rolls
            // back the rows already inserted.
            __insertionAdapterOfMediableRecord.insert(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<? extends MediableRecord> videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per record inside this one transaction. A record
            // with no matching row deletes nothing and raises no error.
            __deletionAdapterOfMediableRecord.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(MediableRecord video) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If no row has this id and type, the update changes nothing and no row is inserted.
            __updateAdapterOfMediableRecord.handle(video);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public MediableRecord findRecord(String type, String id) {
        // The parameter order differs from the method signature: ?1 takes id and ?2 takes type.
        // Example: findRecord("video", "42") binds 42 to id and video to type.
        final String _sql = "select * from videoPlayPosition where id = ? and type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfMediableId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediableType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final MediableRecord _result;
            // Only the first row is read. With no row the method returns null, which also happens
            // for a null id or type because = NULL matches nothing.
            if (_cursor.moveToFirst()) {
                _result = new MediableRecord();
                final String _tmpMediableId;
                _tmpMediableId = _cursor.getString(_cursorIndexOfMediableId);
                _result.setMediableId(_tmpMediableId);
                final String _tmpMediableType;
                _tmpMediableType = _cursor.getString(_cursorIndexOfMediableType);
                _result.setMediableType(_tmpMediableType);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query is released on every path, including when
            // a missing column makes getColumnIndexOrThrow throw.
            _cursor.close();
            _statement.release();
        }
    }
}
