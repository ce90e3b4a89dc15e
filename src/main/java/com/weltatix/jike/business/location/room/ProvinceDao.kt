/*
 * Declares the province queries: a country's provinces in pinyin order, one province by name, and
 * one by country and province code.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.Province

interface ProvinceDao {
    fun selectByCountryOrderPinyin(countryCode: String): List<Province>

    fun selectByName(name: String): Province?

    fun selectByCountryAndCode(countryCode: String, provinceCode: String): Province?
}
