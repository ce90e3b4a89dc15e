package com.weltatix.jike.business.video.position;

import android.database.Cursor;

import androidx.i.a.f;
import androidx.room.b_2;
import androidx.room.c;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import com.weltatix.jike.video.model.MediableRecord;

import java.util.List;

/**
 * Room access object for saved playback positions, with each row keyed by id and type. Every write
 * runs in its own transaction.
 */
public final class VideoPlayPositionDao implements VideoDao {
    private final j __db;

    private final c __insertionAdapterOfMediableRecord;

    private final b_2 __deletionAdapterOfMediableRecord;

    private final b_2 __updateAdapterOfMediableRecord;

    private final o __preparedStmtOfDeleteAll;

    public VideoPlayPositionDao(j __db) {
        this.__db = __db;
        this.__insertionAdapterOfMediableRecord = new c<MediableRecord>(__db) {
            @Override
            public String a() {
                // INSERT OR REPLACE: a second insert with the same id and type overwrites the
                // stored position rather than failing.
                return "INSERT OR REPLACE INTO `" + "videoPlayPosition" + "`(`" + "id" + "`,`" + "type" + "`,`" + "position" + "`) VALUES (?,?,?)";
            }

            @Override
            public void a(f stmt, MediableRecord value) {
                if (value.getMediableId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getMediableType());
                }
                // The record's timestamp is written into the position column.
                stmt.a(3, value.getTimestamp());
            }
        };
        this.__deletionAdapterOfMediableRecord = new b_2<MediableRecord>(__db) {
            @Override
            public String a() {
                return "DELETE FROM `" + "videoPlayPosition" + "` WHERE `" + "id" + "` = ? AND `" + "type" + "` = ?";
            }

            @Override
            public void a(f stmt, MediableRecord value) {
                if (value.getMediableId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getMediableType());
                }
            }
        };
        this.__updateAdapterOfMediableRecord = new b_2<MediableRecord>(__db) {
            @Override
            public String a() {
                // Placeholders 1 to 3 set the new values; 4 and 5 match the current row by id and
                // type. OR ABORT means a conflict fails the statement.
                return "UPDATE OR ABORT `" + "videoPlayPosition" + "` SET `" + "id" + "` = ?,`" + "type" + "` = ?,`" + "position" + "` = ? WHERE `" + "id" + "` = ? AND `" + "type" + "` = ?";
            }

            @Override
            public void a(f stmt, MediableRecord value) {
                if (value.getMediableId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getMediableType());
                }
                stmt.a(3, value.getTimestamp());
                // The same id and type are bound again for the WHERE clause, so a matching row is
                // updated in place.
                if (value.getMediableId() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getMediableId());
                }
                if (value.getMediableType() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getMediableType());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new o(__db) {
            @Override
            public String a() {
                String _query = "delete from videoPlayPosition";
                return _query;
            }
        };
    }

    @Override
    public void insert(MediableRecord video) {
        // f checks that the database may be used on this thread before any transaction begins.
        __db.f();
        __db.g();
        try {
            __insertionAdapterOfMediableRecord.a(video);
            // k marks the transaction successful. Without it, h in the finally block ends the
            // transaction with a rollback, so a failed write leaves no partial change.
            __db.k();
        } finally {
            __db.h();
        }
    }

    @Override
    public void insertAll(List<? extends MediableRecord> videos) {
        __db.f();
        __db.g();
        try {
            __insertionAdapterOfMediableRecord.a(videos);
            __db.k();
        } finally {
            __db.h();
        }
    }

    @Override
    public void deleteAll(List<? extends MediableRecord> videos) {
        __db.f();
        __db.g();
        try {
            __deletionAdapterOfMediableRecord.a(videos);
            __db.k();
        } finally {
            __db.h();
        }
    }

    @Override
    public void update(MediableRecord video) {
        __db.f();
        __db.g();
        try {
            __updateAdapterOfMediableRecord.a(video);
            __db.k();
        } finally {
            __db.h();
        }
    }

    @Override
    public MediableRecord findByIdAndType(String type, String id) {
        final String _sql = "select * from videoPlayPosition where id = ? and type = ?";
        final m _statement = m.a(_sql, 2);
        int _argIndex = 1;
        if (id == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, id);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, type);
        }
        __db.f();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfMediableId = androidx.room.b.a_2.a(_cursor, "id");
            final int _cursorIndexOfMediableType = androidx.room.b.a_2.a(_cursor, "type");
            final int _cursorIndexOfTimestamp = androidx.room.b.a_2.a(_cursor, "position");
            final MediableRecord _result;
            // Returns only the first matching row, or null when there is none.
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
            _cursor.close();
            _statement.a();
        }
    }
}
