/*
 * Stores MediaContext entries in the music table through Room's adapter and statement classes.
 * Insert and update turn the audio and param objects into strings through one shared
 * MediaPathResolver, then bind those strings with the id and timestamp in column order. Delete
 * binds only the id. Each public write method wraps its adapter call in its own transaction, so a
 * batch either fully commits or is rolled back.
 */
package com.weltatix.jike.business.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltatix.jike.business.media.domain.MediaContext;
import com.weltatix.jike.model.room.MediaPathResolver;

import java.util.List;

/**
 * Dao 实现类
 */
@SuppressWarnings("unchecked")
public final class MediaContextDao implements MediaContextRepository {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter __deletionAdapter;
    private final EntityDeletionOrUpdateAdapter __updateAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Shared by the insert and update binders. It turns audio into its stored string with
     * getAudioPath and param with getMediaPath, and a null result is stored as SQL NULL.
     */
    private final MediaPathResolver mediaPathResolver = new MediaPathResolver();
    public MediaContextDao(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapter = new EntityInsertionAdapter<MediaContext>(db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique constraint is replaced by the
                // new values instead of making the insert fail.
                return "INSERT OR REPLACE INTO `music`(`audio`,`param`,`id`,`ts`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaContext value) {
                String _tmp;
                // The bind slots follow the column list: 1 audio, 2 param, 3 id, 4 ts.
                _tmp = mediaPathResolver.getAudioPath(value.audio);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                String _tmp_1;
                _tmp_1 = mediaPathResolver.getMediaPath(value.param);
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                if (value.id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.id);
                }
                // ts is a primitive long, so it needs no null branch.
                stmt.bindLong(4, value.ts);
            }
        };
        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<MediaContext>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `music` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaContext value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<MediaContext>(db) {
            @Override
            public String createQuery() {
                // The id is bound twice: slot 3 sets it and slot 5 finds the row. Both come from
                // value.id, so update can't change a row's id. It rewrites only the row whose id
                // already matches. With OR ABORT, a constraint conflict aborts the statement.
                return "UPDATE OR ABORT `music` SET `audio` = ?,`param` = ?,`id` = ?,`ts` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaContext value) {
                String _tmp;
                _tmp = mediaPathResolver.getAudioPath(value.audio);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                String _tmp_1;
                _tmp_1 = mediaPathResolver.getMediaPath(value.param);
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                if (value.id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.id);
                }
                stmt.bindLong(4, value.ts);
                // Slot 5 is the WHERE id. A null id binds NULL, and "id = NULL" matches no row.
                if (value.id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.id);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "delete from music";
            }
        };
    }

    public void insert(MediaContext user) {
        // Room throws here if called from inside a suspending transaction. The blocking
        // transaction below must not be nested in one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An exception from the insert skips setTransactionSuccessful, so endTransaction in
            // finally rolls the write back.
            __insertionAdapter.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<? extends MediaContext> contexts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction: if one element fails, none of the earlier
            // rows stay. An empty list commits with no rows written.
            __insertionAdapter.insert(contexts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<? extends MediaContext> userList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per element. Elements whose id matches no row
            // delete nothing and are not an error.
            __deletionAdapter.handleMultiple(userList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    public void update(MediaContext user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the update for this one object, matched by its id.
            __updateAdapter.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
