/*
 * Runs the province lookups against the Room database through AreaCursors, binding each argument
 * as a ? parameter; queryList serves the pinyin-sorted list and queryFirst the single-row lookups.
 */
package com.weltatix.jike.business.location.room;

import androidx.room.RoomDatabase;

import com.weltatix.jike.business.location.model.Province;

import java.util.List;

public final class ProvinceDao_Impl implements ProvinceDao {
    private final RoomDatabase db;

    public ProvinceDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public List<Province> selectByCountryOrderPinyin(String countryCode) {
        return AreaCursors.queryList(db, AreaCursors.PROVINCE, "SELECT * FROM province WHERE countryCode = ? ORDER BY pinyin", countryCode);
    }

    @Override
    public Province selectByName(String name) {
        // name is not part of the province key, so several rows can match; LIMIT 1 keeps whichever
        // one SQLite returns first.
        return AreaCursors.queryFirst(db, AreaCursors.PROVINCE, "SELECT * FROM province WHERE name = ? LIMIT 1", name);
    }

    @Override
    public Province selectByCountryAndCode(String countryCode, String provinceCode) {
        // (countryCode, code) is the province primary key, so at most one row can match this pair.
        return AreaCursors.queryFirst(db, AreaCursors.PROVINCE, "SELECT * FROM province WHERE countryCode = ? AND code = ? LIMIT 1", countryCode, provinceCode);
    }
}
