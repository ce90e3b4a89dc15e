/*
 * Declares the city queries: a province's cities, one city by province and city code, and one city
 * by name.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.City

interface CityDao {
    fun selectByProvince(provinceCode: String): List<City>

    fun selectByProvinceAndCode(provinceCode: String, cityCode: String): City?

    fun selectByName(name: String): City?
}
