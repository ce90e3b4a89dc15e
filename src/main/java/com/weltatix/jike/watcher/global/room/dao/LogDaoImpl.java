/*
 * Persists log entries in the log table and reads them back filtered by a keyword. Inserts use an
 * INSERT OR REPLACE whose id placeholder is wrapped in nullif, and deletes remove entries at or
 * before a ts cutoff; both run synchronously in a transaction. list returns a Flowable that reruns
 * its query whenever the log table changes, filling a new LogEntity for each row through its
 * setters.
 */
package com.weltatix.jike.watcher.global.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import com.weltatix.jike.watcher.global.room.domain.LogEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LogDaoImpl implements LogDao {
    private final RoomDatabase __db;

    private final androidx.room.EntityInsertionAdapter __insertionAdapterOfLogEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

    public LogDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogEntity = new androidx.room.EntityInsertionAdapter<LogEntity>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is 0 is stored
                // with a NULL id for SQLite to fill if the column allows. A nonzero id such as 42
                // is stored as 42, and because of REPLACE it overwrites any row with a conflicting
                // key.
                return "INSERT OR REPLACE INTO `log`(`id`,`tag`,`message`,`priority`,`error`,`ts`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEntity value) {
                // Always bound as a long, even when it is 0; the SQL, not this code, turns 0 into
                // NULL.
                stmt.bindLong(1, value.getId());
                if (value.getTag() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTag());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMessage());
                }
                stmt.bindLong(4, value.getPriority());
                if (value.getError() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getError());
                }
                // ts is the column deleteBefore compares against.
                stmt.bindLong(6, value.getTs());
            }
        };
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "delete from log where ts <= ?";
                return _query;
            }
        };
    }

    /**
     * All entities go in one transaction. If any of them fails, none are kept, because
     * endTransaction then runs without setTransactionSuccessful.
     */
    @Override
    public void insert(final LogEntity... logEntities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLogEntity.insert(logEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes rows with ts <= time, inclusive. For example, time 1000 removes entries at 999 and
     * 1000 but keeps 1001. The shared statement is released in finally after the transaction ends.
     */
    @Override
    public void deleteBefore(final long time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBefore.release(_stmt);
        }
    }

    @Override
    public Flowable<List<LogEntity>> list(final String keyword) {
        // The same keyword is bound to all three placeholders, so a row matches when its message,
        // error or tag matches the pattern. Callers supply their own % wildcards. A null keyword
        // binds NULL to each placeholder, which matches nothing. Results come highest id first.
        final String _sql = "select * from log where (message like ? or error like ? or tag like ?)  order by id desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 2;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 3;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        return RxRoom.createFlowable(__db, false, new String[]{"log"}, new Callable<List<LogEntity>>() {
            @Override
            public List<LogEntity> call() {
                // Reruns on each change to log, opening a fresh cursor that the finally block
                // closes.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
                    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
                    // An empty result yields an empty list rather than null.
                    final List<LogEntity> _result = new ArrayList<LogEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LogEntity _item;
                        _item = new LogEntity();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpTag;
                        _tmpTag = _cursor.getString(_cursorIndexOfTag);
                        _item.setTag(_tmpTag);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        _item.setMessage(_tmpMessage);
                        final int _tmpPriority;
                        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                        _item.setPriority(_tmpPriority);
                        final String _tmpError;
                        _tmpError = _cursor.getString(_cursorIndexOfError);
                        _item.setError(_tmpError);
                        final long _tmpTs;
                        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
                        _item.setTs(_tmpTs);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query when the callable is finalized; until then the Flowable
                // keeps re-querying with it.
                _statement.release();
            }
        });
    }
}
