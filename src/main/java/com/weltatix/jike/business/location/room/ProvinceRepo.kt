/*
 * Exposes ProvinceDao queries as Observables. Each method flatMaps the DAO observable into a
 * callable-backed Observable, which runs one query on the emitted DAO with the captured arguments.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.Province
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.Observable

class ProvinceRepo(private val provinceDaoObs: Observable<ProvinceDao>) {
    /**
     * Lists only the provinces of the given country, in the order the DAO returns them.
     */
    fun listProvincesByCountry(countryCode: String): Observable<List<Province>> {
        return provinceDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<List<Province>> {
                override fun call(): List<Province> {
                    return dao.selectByCountryOrderPinyin(countryCode)
                }
            })
        })
    }

    fun findByName(name: String): Observable<Province> {
        return provinceDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<Province?> {
                override fun call(): Province? {
                    return dao.selectByName(name)
                }
            })
        })
    }

    /**
     * The country code scopes the province code, so the same province code under two countries
     * makes two different lookups.
     */
    fun queryProvince(countryCode: String, provinceCode: String): Observable<Province> {
        return provinceDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<Province?> {
                override fun call(): Province? {
                    return dao.selectByCountryAndCode(countryCode, provinceCode)
                }
            })
        })
    }
}
