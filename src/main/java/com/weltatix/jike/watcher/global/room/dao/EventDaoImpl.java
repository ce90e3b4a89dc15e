/*
 * Room DAO for the event table. It inserts or replaces events, deletes events at or before a
 * timestamp, and exposes live queries filtered by read mark and, optionally, by a LIKE pattern on
 * content. The constructor prepares one insertion adapter and one reusable delete statement, which
 * the write methods share; each write runs in its own transaction. The two select methods bind
 * their arguments once and return a Flowable that re-runs the same row-mapping code whenever the
 * event table changes, newest id first.
 */
package com.weltatix.jike.watcher.global.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltatix.jike.watcher.global.room.domain.Event;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class EventDaoImpl implements EventDao {
    private final RoomDatabase database;

    /**
     * Shared by every insert call; bind maps an Event onto the four placeholders of the INSERT in
     * createQuery.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Compiled delete statement that is reused across calls; deleteBefore takes it with acquire
     * and hands it back with release.
     */
    private final SharedSQLiteStatement deleteStatement;

    public EventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Event>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Event entity) {
                // nullif in the query turns an id of 0 into NULL, so SQLite assigns a fresh
                // AUTOINCREMENT id. For example, id 0 inserts a new row, while id 5 replaces the
                // existing row 5.
                statement.bindLong(1, entity.getId());
                if (entity.getContent() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getContent());
                }
                statement.bindLong(3, entity.getTs());
                // The boolean is stored as 1 or 0, which is what the select methods bind for mark
                // and what the read path turns back with != 0.
                statement.bindLong(4, entity.isReadMark() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // OR REPLACE deletes any existing row with the same id before writing, so
                // re-inserting a loaded Event overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `event`(`id`,`content`,`ts`,`isReadMark`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from event where ts <= ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(Event... events) {
        // Rejects the call while a Room suspending transaction is in progress, since this blocking
        // write cannot join it.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Every event in the array is written in one transaction; if any insert throws, setTransactionSuccessful is
            // skipped and all are rolled back.
            insertionAdapter.insert(events);
            database.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether or not it succeeded; without setTransactionSuccessful beforehand the writes
            // are discarded.
            database.endTransaction();
        }
    }

    @Override
    public void deleteBefore(long timestamp) {
        this.database.assertNotSuspendingTransaction();
        // Takes the shared statement, or a fresh one if another caller holds it; release in the
        // finally block makes it available again even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        // The comparison is inclusive: with timestamp 1000, rows with ts 999 and 1000 are deleted
        // and a row with ts 1001 stays.
        _stmt.bindLong(_argIndex, timestamp);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public Flowable<List<Event>> selectByMark(boolean mark) {
        // IS matches like = here because isReadMark is NOT NULL; true selects rows stored as 1,
        // false those stored as 0.
        final String _sql = "select * from event where isReadMark is ? order by id desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, mark ? 1L : 0L);
        // The statement is bound once here, and every re-run of call() uses it; createFlowable
        // re-runs call() each time the event table is reported changed. The false argument means
        // the query is not wrapped in a transaction.
        return RxRoom.createFlowable(this.database, false, new String[]{"event"}, new Callable<List<Event>>() {
            @Override
            public List<Event> call()  {
                final Cursor _cursor = androidx.room.util.DBUtil.query(EventDaoImpl.this.database, _statement, false);
                try {
                    // getColumnIndexOrThrow throws if a column is missing from the result, and the
                    // finally block still closes the cursor.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
                    final int _cursorIndexOfIsReadMark = CursorUtil.getColumnIndexOrThrow(_cursor, "isReadMark");
                    // getCount sizes the list up front; no matching rows gives an empty list, not
                    // null.
                    final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Event _item;
                        _item = new Event();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpContent;
                        // content is nullable in the table, so the Event may get a null content.
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        _item.setContent(_tmpContent);
                        final long _tmpTs;
                        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
                        _item.setTs(_tmpTs);
                        final boolean _tmpIsReadMark;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsReadMark);
                        _tmpIsReadMark = _tmp != 0;
                        _item.setReadMark(_tmpIsReadMark);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the statement to Room's pool only when this Callable is
                // garbage-collected, since call() may run many times over the Flowable's life.
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<Event>> selectByMarkAndQuery(boolean mark, String query) {
        // The pattern is bound as given with no wildcards added. A caller passes "%error%" to find
        // content containing error, while a plain "error" matches only content equal to it,
        // ignoring ASCII case. Rows with NULL content never match.
        final String _sql = "select * from event where isReadMark is ? And content like ? order by id desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, mark ? 1L : 0L);
        _argIndex = 2;
        // A null query binds NULL; LIKE NULL is never true, so the Flowable then emits only empty
        // lists.
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        return RxRoom.createFlowable(this.database, false, new String[]{"event"}, new Callable<List<Event>>() {
            @Override
            public List<Event> call()  {
                final Cursor _cursor = androidx.room.util.DBUtil.query(EventDaoImpl.this.database, _statement, false);
                try {
                    // Row mapping is the same as in selectByMark: ids and timestamps are read as
                    // longs and the stored 1 or 0 becomes a boolean.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
                    final int _cursorIndexOfIsReadMark = CursorUtil.getColumnIndexOrThrow(_cursor, "isReadMark");
                    final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Event _item;
                        _item = new Event();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        _item.setContent(_tmpContent);
                        final long _tmpTs;
                        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
                        _item.setTs(_tmpTs);
                        final boolean _tmpIsReadMark;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsReadMark);
                        _tmpIsReadMark = _tmp != 0;
                        _item.setReadMark(_tmpIsReadMark);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
