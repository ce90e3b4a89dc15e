/*
 * Declares the country queries: all countries in pinyin order, one country by name, and one by
 * code.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.Country

interface CountryDao {
    fun selectAllOrderByPinyin(): List<Country>

    fun selectByName(name: String): Country?

    fun selectByCode(code: String): Country?
}
