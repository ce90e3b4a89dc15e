package com.weltatix.jike.business.search.history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltatix.jike.business.search.model.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO over the searchHistory table; every write runs inside its own transaction.
 */
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchRecord> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchRecord> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchRecord> updateAdapter;
    private final SharedSQLiteStatement clearStatement;
    private final SharedSQLiteStatement deleteByTypeStatement;

    public SearchHistoryDao_Impl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<SearchRecord>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a record whose id already exists overwrites the old row instead
                // of failing.
                return "INSERT OR REPLACE INTO `searchHistory`(`id`,`text`,`type`,`isMyScene`,`time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchRecord searchRecord) {
                // Null fields are bound as SQL NULL, since binding a null string directly is not
                // allowed.
                if (searchRecord.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, searchRecord.key);
                }
                if (searchRecord.keyword == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, searchRecord.keyword);
                }
                if (searchRecord.typeKey == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, searchRecord.typeKey);
                }
                // The boolean is stored as 0 or 1 because SQLite has no boolean column type.
                statement.bindLong(4, (long) (searchRecord.myOnly ? 1 : 0));
                statement.bindLong(5, searchRecord.timestamp);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchRecord>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `searchHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchRecord searchRecord) {
                if (searchRecord.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, searchRecord.key);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchRecord>(db) {
            @Override
            public String createQuery() {
                // The id is both set and used in WHERE, so slots 1 and 6 must carry the same key.
                return "UPDATE OR ABORT `searchHistory` SET `id` = ?,`text` = ?,`type` = ?,`isMyScene` = ?,`time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchRecord searchRecord) {
                if (searchRecord.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, searchRecord.key);
                }
                if (searchRecord.keyword == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, searchRecord.keyword);
                }
                if (searchRecord.typeKey == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, searchRecord.typeKey);
                }
                statement.bindLong(4, (long) (searchRecord.myOnly ? 1 : 0));
                statement.bindLong(5, searchRecord.timestamp);
                // Slot 6 is the WHERE id; it must match slot 1 or the update hits no row.
                if (searchRecord.key == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, searchRecord.key);
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "delete from searchHistory";
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Column names here must match those written by the insertion adapter.
                return "delete from searchHistory where type = ? and isMyScene = ?";
            }
        };
    }


    public void insert(SearchRecord record) {
        // Order matters: the check comes first, then begin; success is marked only after the
        // write, and end runs in finally so a failed write is rolled back.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<? extends SearchRecord> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void deleteAll(List<? extends SearchRecord> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void update(SearchRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void clearHistory() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally so it
        // can be reused by the next call.
        SupportSQLiteStatement acquire = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(acquire);
        }
    }

    @Override
    public void deleteHistory(String type, boolean isMyScene) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteByTypeStatement.acquire();
        // A null type binds NULL, and "type = NULL" matches no rows, so nothing is deleted.
        if (type == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, type);
        }
        acquire.bindLong(2, (long) (isMyScene ? 1 : 0));
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTypeStatement.release(acquire);
        }
    }

    @Override
    public List<SearchRecord> queryHistory(String type, boolean isMyScene) {
        // Newest first; with a null type the equality never matches and the list comes back empty.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from searchHistory where type = ? and isMyScene = ? order by time desc", 2);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        statement.bindLong(2, (long) (isMyScene ? 1 : 0));
        this.database.assertNotSuspendingTransaction();
        // The cursor is closed and the query released in finally even if reading a row throws.
        Cursor cursor = DBUtil.query(this.database, statement, false);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int sceneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isMyScene");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            ArrayList<SearchRecord> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SearchRecord searchRecord = new SearchRecord();
                searchRecord.key = cursor.getString(idIndex);
                searchRecord.keyword = cursor.getString(textIndex);
                searchRecord.typeKey = cursor.getString(typeIndex);
                // Any nonzero stored value is read back as true.
                searchRecord.myOnly = cursor.getInt(sceneIndex) != 0;
                searchRecord.timestamp = cursor.getLong(timeIndex);
                arrayList.add(searchRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
