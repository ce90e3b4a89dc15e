/*
 * Implements CountryDao over the country table through AreaCursors.COUNTRY. It returns the whole
 * table sorted by pinyin, or one country by exact name or code, with null when absent.
 */
package com.weltatix.jike.business.location.room;

import androidx.room.RoomDatabase;

import com.weltatix.jike.business.location.model.Country;

import java.util.List;

public final class CountryDao_Impl implements CountryDao {
    private final RoomDatabase db;

    public CountryDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public List<Country> selectAllOrderByPinyin() {
        // Loads the whole table into one list, with no parameters bound.
        return AreaCursors.queryList(db, AreaCursors.COUNTRY, "SELECT * FROM country ORDER BY pinyin");
    }

    @Override
    public Country selectByName(String name) {
        return AreaCursors.queryFirst(db, AreaCursors.COUNTRY, "SELECT * FROM country WHERE name = ? LIMIT 1", name);
    }

    @Override
    public Country selectByCode(String code) {
        return AreaCursors.queryFirst(db, AreaCursors.COUNTRY, "SELECT * FROM country WHERE code = ? LIMIT 1", code);
    }
}
