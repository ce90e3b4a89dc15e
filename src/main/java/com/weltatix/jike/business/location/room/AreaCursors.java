/*
 * Shared query and row-mapping helpers for the location DAOs. queryList binds string arguments
 * into a pooled RoomSQLiteQuery, runs it after asserting there is no suspending transaction, and
 * turns each cursor row into an Area through a Factory. queryFirst keeps only the first row. Each
 * factory fills the common columns through fill, then reads its own parent-code column.
 */
package com.weltatix.jike.business.location.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.weltatix.jike.business.location.model.Area;
import com.weltatix.jike.business.location.model.City;
import com.weltatix.jike.business.location.model.Country;
import com.weltatix.jike.business.location.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * What Room's generated DAO code would do for the three location tables: runs a query with its
 * arguments bound and reads the rows into areas.
 */
final class AreaCursors {
    private AreaCursors() {
    }

    /**
     * Maps the current cursor row to one object. queryList advances the cursor, so a factory must
     * not move it.
     */
    interface Factory<T extends Area> {
        T create(Cursor cursor);
    }

    static final Factory<Country> COUNTRY = cursor -> fill(new Country(), cursor);

    static final Factory<Province> PROVINCE = cursor -> {
        Province province = fill(new Province(), cursor);
        // Column lookups throw if the query does not return the named column, which is why the
        // queries here select all columns.
        province.countryCode = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "countryCode"));
        return province;
    };

    static final Factory<City> CITY = cursor -> {
        City city = fill(new City(), cursor);
        city.provinceCode = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "provinceCode"));
        return city;
    };

    private static <T extends Area> T fill(T area, Cursor cursor) {
        area.code = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code"));
        area.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
        area.pinyin = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pinyin"));
        return area;
    }

    static <T extends Area> List<T> queryList(RoomDatabase db, Factory<T> factory, String sql, String... args) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        // SQL parameters count from 1, hence i + 1. A null argument binds NULL, which matches no
        // row under "=".
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args[i]);
            }
        }
        db.assertNotSuspendingTransaction();
        // The false argument skips copying the cursor, and no cancellation signal is passed.
        final Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            // An empty result gives an empty list, never null.
            final List<T> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(factory.create(cursor));
            }
            return result;
        } finally {
            // Closing and releasing run even when a factory throws. release returns the statement
            // to Room's pool, so it must not be used afterwards.
            cursor.close();
            statement.release();
        }
    }

    static <T extends Area> T queryFirst(RoomDatabase db, Factory<T> factory, String sql, String... args) {
        List<T> list = queryList(db, factory, sql, args);
        // Null when no row matches. Only the first row is kept, so the SQL's ordering decides
        // which row that is.
        return list.isEmpty() ? null : list.get(0);
    }
}
