package com.weltatix.jike.watcher.global.room.dao;

import android.database.Cursor;

import androidx.i.a.f;
import androidx.room.b.a_2;
import androidx.room.b.b_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.n;
import androidx.room.o;

import com.weltatix.jike.watcher.global.room.domain.LogEntity;

import io.reactivex.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each stored log entry is one row in `log`. Reads look columns up by name.
 */
@SuppressWarnings("unchecked")
public final class LogDaoImpl implements LogDao {
    private final j __db;

    private final androidx.room.c __insertionAdapterOfLogEntity;

    private final o __preparedStmtOfDeleteBefore;

    public LogDaoImpl(j __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogEntity = new androidx.room.c<LogEntity>(__db) {
            public String a() {
                // `nullif(?, 0)` turns an `id` of 0 into NULL. For example, an entity with id 0
                // gets a fresh id from SQLite, while an entity with id 42 replaces the existing
                // row 42 through INSERT OR REPLACE. Entities built with id 0 therefore always
                // insert new rows.
                return "INSERT OR REPLACE INTO `log`(`id`,`tag`,`message`,`priority`,`error`,`ts`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void a(f stmt, LogEntity value) {
                // The id is bound with no null check. Its 0 value is handled by the `nullif` in
                // the SQL above.
                stmt.a(1, value.getId());
                if (value.getTag() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getTag());
                }
                if (value.getMessage() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getMessage());
                }
                // `priority` and `ts` are primitives and are bound without null checks.
                stmt.a(4, value.getPriority());
                if (value.getError() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getError());
                }
                stmt.a(6, value.getTs());
            }
        };
        this.__preparedStmtOfDeleteBefore = new o(__db) {
            public String a() {
                // The cutoff is inclusive: entries whose `ts` equals the given time are deleted
                // too.
                final String _query = "delete from log where ts <= ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final LogEntity... logEntities) {
        __db.f();
        __db.g();
        try {
            __insertionAdapterOfLogEntity.a(logEntities);
            __db.k();
        } finally {
            __db.h();
        }
    }

    @Override
    public void deleteBefore(final long time) {
        // The statement is handed back in the finally block, so it is reused even when the delete
        // throws.
        __db.f();
        final f _stmt = __preparedStmtOfDeleteBefore.c();
        int _argIndex = 1;
        _stmt.a(_argIndex, time);
        __db.g();
        try {
            _stmt.a();
            __db.k();
        } finally {
            __db.h();
            __preparedStmtOfDeleteBefore.a(_stmt);
        }
    }

    /**
     * The same keyword is tested against `message`, `error` and `tag`, and a row matching any one
     * of them is returned. The keyword is used as-is in LIKE, so callers add `%` for substring
     * matches. A null keyword binds NULL to all three placeholders and matches nothing. Results
     * are ordered by `id` descending, not by `ts`.
     */
    @Override
    public g_2<List<LogEntity>> list(final String keyword) {
        final String _sql = "select * from log where (message like ? or error like ? or tag like ?)  order by id desc";
        // The declared argument count of 3 must equal the number of `?` placeholders in the SQL.
        // Each placeholder is bound separately below.
        final m _statement = m.a(_sql, 3);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, keyword);
        }
        _argIndex = 2;
        if (keyword == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, keyword);
        }
        _argIndex = 3;
        if (keyword == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, keyword);
        }
        return n.a(__db, false, new String[]{"log"}, new Callable<List<LogEntity>>() {
            @Override
            public List<LogEntity> call() {
                final Cursor _cursor = b_2.a(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = a_2.a(_cursor, "id");
                    final int _cursorIndexOfTag = a_2.a(_cursor, "tag");
                    final int _cursorIndexOfMessage = a_2.a(_cursor, "message");
                    final int _cursorIndexOfPriority = a_2.a(_cursor, "priority");
                    final int _cursorIndexOfError = a_2.a(_cursor, "error");
                    final int _cursorIndexOfTs = a_2.a(_cursor, "ts");
                    // An empty result gives an empty list. The cursor is closed in the finally
                    // block even if mapping a row fails.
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

            // The statement lives as long as the callable, because each run of the query reuses
            // it.
            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }
}
