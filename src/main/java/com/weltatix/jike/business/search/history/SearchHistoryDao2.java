package com.weltatix.jike.business.search.history;

import android.database.Cursor;

import androidx.i.a.f;
import androidx.room.b_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import com.weltatix.jike.business.search.model.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO over the searchHistory table; every write runs inside its own transaction.
 */
public final class SearchHistoryDao2 implements SearchHistoryDao {
    private final j database;
    private final androidx.room.c insertionAdapter;
    private final b_2 deletionAdapter;
    private final b_2 updateAdapter;
    private final o clearStatement;
    private final o deleteByTypeStatement;

    public SearchHistoryDao2(j db) {
        this.database = db;
        this.insertionAdapter = new androidx.room.c<SearchRecord>(db) {
            @Override
            public String a() {
                // OR REPLACE means a record whose id already exists overwrites the old row instead
                // of failing.
                return "INSERT OR REPLACE INTO `searchHistory`(`id`,`text`,`type`,`isMyScene`,`time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void a(f statement, SearchRecord searchRecord) {
                // Null fields are bound as SQL NULL, since binding a null string directly is not
                // allowed.
                if (searchRecord.key == null) {
                    statement.a(1);
                } else {
                    statement.a(1, searchRecord.key);
                }
                if (searchRecord.keyword == null) {
                    statement.a(2);
                } else {
                    statement.a(2, searchRecord.keyword);
                }
                if (searchRecord.typeKey == null) {
                    statement.a(3);
                } else {
                    statement.a(3, searchRecord.typeKey);
                }
                // The boolean is stored as 0 or 1 because SQLite has no boolean column type.
                statement.a(4, (long) (searchRecord.myOnly ? 1 : 0));
                statement.a(5, searchRecord.timestamp);
            }
        };
        this.deletionAdapter = new b_2<SearchRecord>(db) {
            @Override
            public String a() {
                return "DELETE FROM `searchHistory` WHERE `id` = ?";
            }

            @Override
            public void a(f statement, SearchRecord searchRecord) {
                if (searchRecord.key == null) {
                    statement.a(1);
                } else {
                    statement.a(1, searchRecord.key);
                }
            }
        };
        this.updateAdapter = new b_2<SearchRecord>(db) {
            @Override
            public String a() {
                // The id is both set and used in WHERE, so slots 1 and 6 must carry the same key.
                return "UPDATE OR ABORT `searchHistory` SET `id` = ?,`text` = ?,`type` = ?,`isMyScene` = ?,`time` = ? WHERE `id` = ?";
            }

            @Override
            public void a(f statement, SearchRecord searchRecord) {
                if (searchRecord.key == null) {
                    statement.a(1);
                } else {
                    statement.a(1, searchRecord.key);
                }
                if (searchRecord.keyword == null) {
                    statement.a(2);
                } else {
                    statement.a(2, searchRecord.keyword);
                }
                if (searchRecord.typeKey == null) {
                    statement.a(3);
                } else {
                    statement.a(3, searchRecord.typeKey);
                }
                statement.a(4, (long) (searchRecord.myOnly ? 1 : 0));
                statement.a(5, searchRecord.timestamp);
                // Slot 6 is the WHERE id; it must match slot 1 or the update hits no row.
                if (searchRecord.key == null) {
                    statement.a(6);
                } else {
                    statement.a(6, searchRecord.key);
                }
            }
        };
        this.clearStatement = new o(db) {
            @Override
            public String a() {
                return "delete from searchHistory";
            }
        };
        this.deleteByTypeStatement = new o(db) {
            @Override
            public String a() {
                // Column names here must match those written by the insertion adapter.
                return "delete from searchHistory where type = ? and isMyScene = ?";
            }
        };
    }


    public void insert(SearchRecord record) {
        // Order matters: the check comes first, then begin; success is marked only after the
        // write, and end runs in finally so a failed write is rolled back.
        this.database.f();
        this.database.g();
        try {
            this.insertionAdapter.a(record);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    @Override
    public void insertAll(List<? extends SearchRecord> list) {
        this.database.f();
        this.database.g();
        try {
            this.insertionAdapter.a(list);
            this.database.k();
        } finally {
            this.database.h();
        }
    }


    @Override
    public void deleteAll(List<? extends SearchRecord> list) {
        this.database.f();
        this.database.g();
        try {
            this.deletionAdapter.a(list);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    public void update(SearchRecord record) {
        this.database.f();
        this.database.g();
        try {
            this.updateAdapter.a(record);
            this.database.k();
        } finally {
            this.database.h();
        }
    }


    @Override
    public void clearHistory() {
        this.database.f();
        // The shared statement is acquired before the transaction and released in finally so it
        // can be reused by the next call.
        f acquire = this.clearStatement.c();
        this.database.g();
        try {
            acquire.a();
            this.database.k();
        } finally {
            this.database.h();
            this.clearStatement.a(acquire);
        }
    }

    @Override
    public void deleteHistory(String type, boolean isMyScene) {
        this.database.f();
        f acquire = this.deleteByTypeStatement.c();
        // A null type binds NULL, and "type = NULL" matches no rows, so nothing is deleted.
        if (type == null) {
            acquire.a(1);
        } else {
            acquire.a(1, type);
        }
        acquire.a(2, (long) (isMyScene ? 1 : 0));
        this.database.g();
        try {
            acquire.a();
            this.database.k();
        } finally {
            this.database.h();
            this.deleteByTypeStatement.a(acquire);
        }
    }

    @Override
    public List<SearchRecord> queryHistory(String type, boolean isMyScene) {
        // Newest first; with a null type the equality never matches and the list comes back empty.
        m statement = m.a("select * from searchHistory where type = ? and isMyScene = ? order by time desc", 2);
        if (type == null) {
            statement.a(1);
        } else {
            statement.a(1, type);
        }
        statement.a(2, (long) (isMyScene ? 1 : 0));
        this.database.f();
        // The cursor is closed and the query released in finally even if reading a row throws.
        Cursor cursor = androidx.room.b.b_2.a(this.database, statement, false);
        try {
            int idIndex = androidx.room.b.a_2.a(cursor, "id");
            int textIndex = androidx.room.b.a_2.a(cursor, "text");
            int typeIndex = androidx.room.b.a_2.a(cursor, "type");
            int sceneIndex = androidx.room.b.a_2.a(cursor, "isMyScene");
            int timeIndex = androidx.room.b.a_2.a(cursor, "time");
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
            statement.a();
        }
    }
}
