/*
 * Implements CityDao with fixed SQL over the city table and maps rows through AreaCursors.CITY.
 * The list lookup sorts by pinyin, and the single lookups return null when nothing matches.
 */
package com.weltatix.jike.business.location.room;

import androidx.room.RoomDatabase;

import com.weltatix.jike.business.location.model.City;

import java.util.List;

public final class CityDao_Impl implements CityDao {
    private final RoomDatabase db;

    public CityDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public List<City> selectByProvince(String provinceCode) {
        return AreaCursors.queryList(db, AreaCursors.CITY, "SELECT * FROM city WHERE provinceCode = ? ORDER BY pinyin", provinceCode);
    }

    @Override
    public City selectByProvinceAndCode(String provinceCode, String cityCode) {
        // Both codes are matched, so the lookup is scoped to one province.
        return AreaCursors.queryFirst(db, AreaCursors.CITY, "SELECT * FROM city WHERE provinceCode = ? AND code = ? LIMIT 1", provinceCode, cityCode);
    }

    @Override
    public City selectByName(String name) {
        // Without an ORDER BY, LIMIT 1 picks an unspecified row when several cities share a name.
        return AreaCursors.queryFirst(db, AreaCursors.CITY, "SELECT * FROM city WHERE name = ? LIMIT 1", name);
    }
}
