/*
 * Stores HTTP request and response records in the http_capture table and reads them back, all
 * through the RoomDatabase passed to the constructor. The constructor prepares two reusable
 * statements. One is an insert-or-replace that binds each record field in column order. The other
 * deletes rows whose requestTime is at or below a cutoff. insert and deleteBefore run
 * synchronously inside a transaction on the calling thread. selectByUrl and selectAll return
 * Flowables that rerun their query and rebuild the whole list whenever http_capture is reported as
 * changed, mapping each row to a fresh HttpCapture by column name.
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

import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The insertion adapter field uses a raw type, so calls on it are unchecked; this annotation
 * silences those warnings.
 */
@SuppressWarnings("unchecked")
public final class HttpCaptureDaoImpl implements HttpCaptureDao {
    /**
     * Shared by all four operations: every statement and query below is built against it and runs
     * through its transactions and table-change tracking.
     */
    private final RoomDatabase __db;

    /**
     * Holds the prepared INSERT OR REPLACE for http_capture. A row that conflicts with an existing
     * one on a unique or primary key replaces that row rather than raising a constraint error.
     */
    private final androidx.room.EntityInsertionAdapter __insertionAdapterOfHttpCapture;

    /**
     * A single compiled delete reused across deleteBefore calls. Each acquire must be paired with
     * a release so the statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

    /**
     * Only builds the statement wrappers. No SQL runs here, because each query string is supplied
     * later through createQuery.
     */
    public HttpCaptureDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHttpCapture = new androidx.room.EntityInsertionAdapter<HttpCapture>(__db) {
            public String createQuery() {
                // Nineteen placeholders in the same order as the column list. bind must fill
                // position n with the nth column, so adding a column means changing the list, the
                // placeholder count and the bindings together.
                return "INSERT OR REPLACE INTO `http_capture`(`id`,`requestTime`,`url`,`host`,`path`,`method`,`requestHeaders`,`responseHeader`,`requestContentType`,`responseContentType`,`statusCode`,`message`,`duration`,`requestContentLength`,`responseContentLength`,`responseBody`,`requestBody`,`error`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HttpCapture value) {
                // Each reference field is checked first so that a null value is written as SQL
                // NULL instead of being passed to bindString.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                // requestTime is a primitive and is bound directly. deleteBefore compares against
                // this column, and both readers sort on it.
                stmt.bindLong(2, value.requestTime);
                if (value.url == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.url);
                }
                if (value.host == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.host);
                }
                if (value.path == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.path);
                }
                if (value.method == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.method);
                }
                if (value.requestHeaders == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.requestHeaders);
                }
                if (value.responseHeader == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.responseHeader);
                }
                if (value.requestContentType == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.requestContentType);
                }
                if (value.responseContentType == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.responseContentType);
                }
                // statusCode, duration and the two content lengths are primitives, so rows written
                // here never hold NULL in those columns; whatever number the object carries is
                // stored.
                stmt.bindLong(11, value.statusCode);
                if (value.message == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.message);
                }
                stmt.bindLong(13, value.duration);
                stmt.bindLong(14, value.requestContentLength);
                stmt.bindLong(15, value.responseContentLength);
                if (value.responseBody == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.responseBody);
                }
                if (value.requestBody == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.requestBody);
                }
                if (value.error == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.error);
                }
                // type fills the last placeholder, index 19, matching the final name in the column
                // list.
                if (value.type == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.type);
                }
            }
        };
        // The cutoff comparison is inclusive, so a row whose requestTime equals the bound argument
        // is deleted too.
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "delete from http_capture where requestTime <= ?";
                return _query;
            }
        };
    }

    /**
     * Writes all given records in one transaction. If any bind or execution throws, endTransaction
     * runs without setTransactionSuccessful and the whole batch rolls back. An empty array commits
     * an empty transaction.
     */
    @Override
    public void insert(final HttpCapture... httpCaptures) {
        // Fails fast when called from inside a suspending transaction, where this blocking
        // transaction must not be opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHttpCapture.insert(httpCaptures);
            // Reached only if every insert succeeded; it marks the transaction to commit when
            // endTransaction runs.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every capture with requestTime <= time. For example, rows at 100, 200 and 300 with
     * time 200 leave only the row at 300. The resulting table change makes the Flowables from
     * selectByUrl and selectAll emit again.
     */
    @Override
    public void deleteBefore(final long time) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared statement. The finally block hands it back even if the delete throws,
        // so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after the transaction ends, so the statement stays checked out until
            // the delete is committed or rolled back.
            __preparedStmtOfDeleteBefore.release(_stmt);
        }
    }

    /**
     * keyword is used verbatim as the LIKE pattern, so the caller adds any % wildcards. For
     * example, "%api%" matches any URL containing api, while "api" matches only a whole URL equal
     * to it, ignoring ASCII case. A null keyword binds NULL, and LIKE then matches no rows.
     * Results come newest requestTime first.
     */
    @Override
    public Flowable<List<HttpCapture>> selectByUrl(final String keyword) {
        final String _sql = "select * from http_capture where url like ? order by requestTime desc";
        // Takes a pooled query with one argument slot. The slot is bound once here, and every
        // later re-query of the Flowable reuses that bound value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        // false leaves the read outside a transaction. The table-name array is the set of tables
        // whose changes make the callable run again and emit a new list.
        return RxRoom.createFlowable(__db, false, new String[]{"http_capture"}, new Callable<List<HttpCapture>>() {
            @Override
            public List<HttpCapture> call() {
                // Opens a new cursor on each run of the callable. It is closed in the finally
                // block even if mapping a row throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Column positions are looked up by name on each run rather than assumed from
                    // select *. A missing column throws at once instead of reading the wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
                    final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "requestHeaders");
                    final int _cursorIndexOfResponseHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeader");
                    final int _cursorIndexOfRequestContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestContentType");
                    final int _cursorIndexOfResponseContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "responseContentType");
                    final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "statusCode");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfRequestContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "requestContentLength");
                    final int _cursorIndexOfResponseContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "responseContentLength");
                    final int _cursorIndexOfResponseBody = CursorUtil.getColumnIndexOrThrow(_cursor, "responseBody");
                    final int _cursorIndexOfRequestBody = CursorUtil.getColumnIndexOrThrow(_cursor, "requestBody");
                    final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // Sized to the row count; an empty table yields an empty list, not null.
                    final List<HttpCapture> _result = new ArrayList<HttpCapture>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HttpCapture _item;
                        // A new object for each row, so each emitted list shares no instances with
                        // earlier emissions.
                        _item = new HttpCapture();
                        final String _tmpId;
                        // getString returns null for a NULL column, so the nullable text fields
                        // read back as they were written.
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpRequestTime;
                        _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
                        _item.requestTime = _tmpRequestTime;
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        _item.url = _tmpUrl;
                        final String _tmpHost;
                        _tmpHost = _cursor.getString(_cursorIndexOfHost);
                        _item.host = _tmpHost;
                        final String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _item.path = _tmpPath;
                        final String _tmpMethod;
                        _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                        _item.method = _tmpMethod;
                        final String _tmpRequestHeaders;
                        _tmpRequestHeaders = _cursor.getString(_cursorIndexOfRequestHeaders);
                        _item.requestHeaders = _tmpRequestHeaders;
                        final String _tmpResponseHeader;
                        _tmpResponseHeader = _cursor.getString(_cursorIndexOfResponseHeader);
                        _item.responseHeader = _tmpResponseHeader;
                        final String _tmpRequestContentType;
                        _tmpRequestContentType = _cursor.getString(_cursorIndexOfRequestContentType);
                        _item.requestContentType = _tmpRequestContentType;
                        final String _tmpResponseContentType;
                        _tmpResponseContentType = _cursor.getString(_cursorIndexOfResponseContentType);
                        _item.responseContentType = _tmpResponseContentType;
                        final int _tmpStatusCode;
                        // Each primitive is read with its own width: statusCode as int, and the
                        // timing and length columns as long.
                        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
                        _item.statusCode = _tmpStatusCode;
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        _item.message = _tmpMessage;
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        _item.duration = _tmpDuration;
                        final long _tmpRequestContentLength;
                        _tmpRequestContentLength = _cursor.getLong(_cursorIndexOfRequestContentLength);
                        _item.requestContentLength = _tmpRequestContentLength;
                        final long _tmpResponseContentLength;
                        _tmpResponseContentLength = _cursor.getLong(_cursorIndexOfResponseContentLength);
                        _item.responseContentLength = _tmpResponseContentLength;
                        final String _tmpResponseBody;
                        _tmpResponseBody = _cursor.getString(_cursorIndexOfResponseBody);
                        _item.responseBody = _tmpResponseBody;
                        final String _tmpRequestBody;
                        _tmpRequestBody = _cursor.getString(_cursorIndexOfRequestBody);
                        _item.requestBody = _tmpRequestBody;
                        final String _tmpError;
                        _tmpError = _cursor.getString(_cursorIndexOfError);
                        _item.error = _tmpError;
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        _item.type = _tmpType;
                        // Rows are added in cursor order, so the list keeps the descending
                        // requestTime order from the SQL.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query only when the callable is finalized, because the Flowable
            // may re-query with this statement until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Maps rows exactly like selectByUrl but with no filter and no arguments. It emits every
     * stored capture, newest requestTime first, and emits again after any change to http_capture.
     */
    @Override
    public Flowable<List<HttpCapture>> selectAll() {
        final String _sql = "select * from http_capture order by requestTime desc";
        // Zero argument slots, because this SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(__db, false, new String[]{"http_capture"}, new Callable<List<HttpCapture>>() {
            @Override
            public List<HttpCapture> call() {
                // Each run reads the table's current contents, so every emission reflects all rows
                // present at that moment.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
                    final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "requestHeaders");
                    final int _cursorIndexOfResponseHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "responseHeader");
                    final int _cursorIndexOfRequestContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestContentType");
                    final int _cursorIndexOfResponseContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "responseContentType");
                    final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "statusCode");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfRequestContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "requestContentLength");
                    final int _cursorIndexOfResponseContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "responseContentLength");
                    final int _cursorIndexOfResponseBody = CursorUtil.getColumnIndexOrThrow(_cursor, "responseBody");
                    final int _cursorIndexOfRequestBody = CursorUtil.getColumnIndexOrThrow(_cursor, "requestBody");
                    final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // An empty table produces an empty list here rather than no emission.
                    final List<HttpCapture> _result = new ArrayList<HttpCapture>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HttpCapture _item;
                        _item = new HttpCapture();
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpRequestTime;
                        _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
                        _item.requestTime = _tmpRequestTime;
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        _item.url = _tmpUrl;
                        final String _tmpHost;
                        _tmpHost = _cursor.getString(_cursorIndexOfHost);
                        _item.host = _tmpHost;
                        final String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _item.path = _tmpPath;
                        final String _tmpMethod;
                        _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                        _item.method = _tmpMethod;
                        final String _tmpRequestHeaders;
                        _tmpRequestHeaders = _cursor.getString(_cursorIndexOfRequestHeaders);
                        _item.requestHeaders = _tmpRequestHeaders;
                        final String _tmpResponseHeader;
                        _tmpResponseHeader = _cursor.getString(_cursorIndexOfResponseHeader);
                        _item.responseHeader = _tmpResponseHeader;
                        final String _tmpRequestContentType;
                        _tmpRequestContentType = _cursor.getString(_cursorIndexOfRequestContentType);
                        _item.requestContentType = _tmpRequestContentType;
                        final String _tmpResponseContentType;
                        _tmpResponseContentType = _cursor.getString(_cursorIndexOfResponseContentType);
                        _item.responseContentType = _tmpResponseContentType;
                        final int _tmpStatusCode;
                        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
                        _item.statusCode = _tmpStatusCode;
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        _item.message = _tmpMessage;
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        _item.duration = _tmpDuration;
                        final long _tmpRequestContentLength;
                        _tmpRequestContentLength = _cursor.getLong(_cursorIndexOfRequestContentLength);
                        _item.requestContentLength = _tmpRequestContentLength;
                        final long _tmpResponseContentLength;
                        _tmpResponseContentLength = _cursor.getLong(_cursorIndexOfResponseContentLength);
                        _item.responseContentLength = _tmpResponseContentLength;
                        final String _tmpResponseBody;
                        _tmpResponseBody = _cursor.getString(_cursorIndexOfResponseBody);
                        _item.responseBody = _tmpResponseBody;
                        final String _tmpRequestBody;
                        _tmpRequestBody = _cursor.getString(_cursorIndexOfRequestBody);
                        _item.requestBody = _tmpRequestBody;
                        final String _tmpError;
                        _tmpError = _cursor.getString(_cursorIndexOfError);
                        _item.error = _tmpError;
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        _item.type = _tmpType;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on both normal return and exception, so repeated
                    // re-queries do not leave cursors open.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same pooled-query release as in selectByUrl, tied to this callable's lifetime.
                _statement.release();
            }
        });
    }
}
