package com.weltatix.jike.watcher.global.room.dao;

import android.database.Cursor;

import androidx.i.a.f;
import androidx.room.b.a_2;
import androidx.room.b.b_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.n;
import androidx.room.o;

import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture;

import io.reactivex.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each stored capture is one row in `http_capture`; column names in the SQL here must match the
 * table, because reads look columns up by name.
 */
@SuppressWarnings("unchecked")
public final class HttpCaptureDaoImpl implements HttpCaptureDao {
    private final j __db;

    private final androidx.room.c __insertionAdapterOfHttpCapture;

    private final o __preparedStmtOfDeleteBefore;

    /**
     * The insert adapter and the delete statement are built once per instance and reused by every
     * call.
     */
    public HttpCaptureDaoImpl(j __db) {
        this.__db = __db;
        this.__insertionAdapterOfHttpCapture = new androidx.room.c<HttpCapture>(__db) {
            public String a() {
                // INSERT OR REPLACE means a row whose `id` is already stored is overwritten rather
                // than failing, so re-inserting a capture with the same id updates it. The 19
                // placeholders are positional: their order must match both the column list here
                // and the bind indices below.
                return "INSERT OR REPLACE INTO `http_capture`(`id`,`requestTime`,`url`,`host`,`path`,`method`,`requestHeaders`,`responseHeader`,`requestContentType`,`responseContentType`,`statusCode`,`message`,`duration`,`requestContentLength`,`responseContentLength`,`responseBody`,`requestBody`,`error`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(f stmt, HttpCapture value) {
                // Nullable object fields are bound as SQL NULL instead of being passed as null
                // values. Primitive fields such as `requestTime`, `statusCode`, `duration` and the
                // two content lengths are bound directly and never go through a null check.
                if (value.id == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.id);
                }
                // Index 2 is `requestTime`, the value that `deleteBefore` compares against and
                // both selects sort by.
                stmt.a(2, value.requestTime);
                if (value.url == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.url);
                }
                if (value.host == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.host);
                }
                if (value.path == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.path);
                }
                if (value.method == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.method);
                }
                if (value.requestHeaders == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.requestHeaders);
                }
                if (value.responseHeader == null) {
                    stmt.a(8);
                } else {
                    stmt.a(8, value.responseHeader);
                }
                if (value.requestContentType == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.requestContentType);
                }
                if (value.responseContentType == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.responseContentType);
                }
                // Index 11 is `statusCode`. Indices 13 to 15 take `duration`,
                // `requestContentLength` and `responseContentLength` in that order. Swapping any
                // two of them silently stores values in the wrong columns.
                stmt.a(11, value.statusCode);
                if (value.message == null) {
                    stmt.a(12);
                } else {
                    stmt.a(12, value.message);
                }
                stmt.a(13, value.duration);
                stmt.a(14, value.requestContentLength);
                stmt.a(15, value.responseContentLength);
                if (value.responseBody == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.responseBody);
                }
                if (value.requestBody == null) {
                    stmt.a(17);
                } else {
                    stmt.a(17, value.requestBody);
                }
                if (value.error == null) {
                    stmt.a(18);
                } else {
                    stmt.a(18, value.error);
                }
                if (value.type == null) {
                    stmt.a(19);
                } else {
                    stmt.a(19, value.type);
                }
            }
        };
        // The bound value is compared with `<=`, so the cutoff is inclusive. A capture whose
        // `requestTime` equals `time` is also removed.
        this.__preparedStmtOfDeleteBefore = new o(__db) {
            public String a() {
                final String _query = "delete from http_capture where requestTime <= ?";
                return _query;
            }
        };
    }

    /**
     * All given captures go through one adapter call inside a single try block. An empty array
     * reaches the adapter unchanged.
     */
    @Override
    public void insert(final HttpCapture... httpCaptures) {
        __db.f();
        __db.g();
        // The finally block runs on success and on failure alike. The step between the adapter
        // call and the finally block only runs when no exception was thrown.
        try {
            __insertionAdapterOfHttpCapture.a(httpCaptures);
            __db.k();
        } finally {
            __db.h();
        }
    }

    /**
     * Removes every capture with `requestTime` at or before `time`. A time earlier than every
     * stored row deletes nothing.
     */
    @Override
    public void deleteBefore(final long time) {
        __db.f();
        final f _stmt = __preparedStmtOfDeleteBefore.c();
        int _argIndex = 1;
        // The cutoff is bound before the try block starts. The shared statement is handed back in
        // the finally block on every path, including when the delete throws.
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
     * `keyword` is passed to LIKE exactly as given, so callers must add any `%` wildcards
     * themselves. Without them the match is against the whole `url`. A null keyword binds NULL,
     * and `url LIKE NULL` matches no row. Results are newest first by `requestTime`.
     */
    @Override
    public g_2<List<HttpCapture>> selectByUrl(final String keyword) {
        final String _sql = "select * from http_capture where url like ? order by requestTime desc";
        final m _statement = m.a(_sql, 1);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, keyword);
        }
        // The table name listed here is the one this query reads. The callable re-runs the same
        // bound statement every time it is invoked.
        return n.a(__db, false, new String[]{"http_capture"}, new Callable<List<HttpCapture>>() {
            @Override
            public List<HttpCapture> call() {
                final Cursor _cursor = b_2.a(__db, _statement, false);
                try {
                    // Column positions are resolved by name once per query rather than assumed.
                    // Adding or reordering table columns therefore does not shift the reads below.
                    final int _cursorIndexOfId = a_2.a(_cursor, "id");
                    final int _cursorIndexOfRequestTime = a_2.a(_cursor, "requestTime");
                    final int _cursorIndexOfUrl = a_2.a(_cursor, "url");
                    final int _cursorIndexOfHost = a_2.a(_cursor, "host");
                    final int _cursorIndexOfPath = a_2.a(_cursor, "path");
                    final int _cursorIndexOfMethod = a_2.a(_cursor, "method");
                    final int _cursorIndexOfRequestHeaders = a_2.a(_cursor, "requestHeaders");
                    final int _cursorIndexOfResponseHeader = a_2.a(_cursor, "responseHeader");
                    final int _cursorIndexOfRequestContentType = a_2.a(_cursor, "requestContentType");
                    final int _cursorIndexOfResponseContentType = a_2.a(_cursor, "responseContentType");
                    final int _cursorIndexOfStatusCode = a_2.a(_cursor, "statusCode");
                    final int _cursorIndexOfMessage = a_2.a(_cursor, "message");
                    final int _cursorIndexOfDuration = a_2.a(_cursor, "duration");
                    final int _cursorIndexOfRequestContentLength = a_2.a(_cursor, "requestContentLength");
                    final int _cursorIndexOfResponseContentLength = a_2.a(_cursor, "responseContentLength");
                    final int _cursorIndexOfResponseBody = a_2.a(_cursor, "responseBody");
                    final int _cursorIndexOfRequestBody = a_2.a(_cursor, "requestBody");
                    final int _cursorIndexOfError = a_2.a(_cursor, "error");
                    final int _cursorIndexOfType = a_2.a(_cursor, "type");
                    // The list is sized to the cursor's row count up front. An empty table yields
                    // an empty list, not null.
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
                    // The cursor is closed even if reading a row throws.
                    _cursor.close();
                }
            }

            // The statement is shared by every run of this callable, so it is only released when
            // the callable itself is finalized, not after each query.
            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }

    /**
     * Same mapping as `selectByUrl`, but with no filter. It returns every capture, newest
     * `requestTime` first.
     */
    @Override
    public g_2<List<HttpCapture>> selectAll() {
        final String _sql = "select * from http_capture order by requestTime desc";
        // There are no placeholders, so no arguments are bound.
        final m _statement = m.a(_sql, 0);
        return n.a(__db, false, new String[]{"http_capture"}, new Callable<List<HttpCapture>>() {
            @Override
            public List<HttpCapture> call() {
                final Cursor _cursor = b_2.a(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = a_2.a(_cursor, "id");
                    final int _cursorIndexOfRequestTime = a_2.a(_cursor, "requestTime");
                    final int _cursorIndexOfUrl = a_2.a(_cursor, "url");
                    final int _cursorIndexOfHost = a_2.a(_cursor, "host");
                    final int _cursorIndexOfPath = a_2.a(_cursor, "path");
                    final int _cursorIndexOfMethod = a_2.a(_cursor, "method");
                    final int _cursorIndexOfRequestHeaders = a_2.a(_cursor, "requestHeaders");
                    final int _cursorIndexOfResponseHeader = a_2.a(_cursor, "responseHeader");
                    final int _cursorIndexOfRequestContentType = a_2.a(_cursor, "requestContentType");
                    final int _cursorIndexOfResponseContentType = a_2.a(_cursor, "responseContentType");
                    final int _cursorIndexOfStatusCode = a_2.a(_cursor, "statusCode");
                    final int _cursorIndexOfMessage = a_2.a(_cursor, "message");
                    final int _cursorIndexOfDuration = a_2.a(_cursor, "duration");
                    final int _cursorIndexOfRequestContentLength = a_2.a(_cursor, "requestContentLength");
                    final int _cursorIndexOfResponseContentLength = a_2.a(_cursor, "responseContentLength");
                    final int _cursorIndexOfResponseBody = a_2.a(_cursor, "responseBody");
                    final int _cursorIndexOfRequestBody = a_2.a(_cursor, "requestBody");
                    final int _cursorIndexOfError = a_2.a(_cursor, "error");
                    final int _cursorIndexOfType = a_2.a(_cursor, "type");
                    // An empty table gives an empty list.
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
                    _cursor.close();
                }
            }

            // The statement is released only on finalization, for the same reason as in
            // `selectByUrl`.
            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }
}
