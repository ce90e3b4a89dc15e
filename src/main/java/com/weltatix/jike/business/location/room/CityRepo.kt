/*
 * Turns each CityDao query into an Observable. Every method flatMaps the DAO observable into one
 * built from a callable, and that callable runs the query on the emitted DAO, so each query uses
 * whatever DAO that observable yields.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.City
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.Observable

class CityRepo(private val cityDaoObs: Observable<CityDao>) {
    fun findCitiesByProvince(provinceCode: String): Observable<List<City>> {
        return cityDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<List<City>> {
                override fun call(): List<City> {
                    return dao.selectByProvince(provinceCode)
                }
            })
        })
    }

    fun findByName(name: String): Observable<City> {
        return cityDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<City?> {
                override fun call(): City? {
                    return dao.selectByName(name)
                }
            })
        })
    }

    /**
     * Both codes go to the DAO, so a city code is matched only within its province.
     */
    fun queryCity(provinceCode: String, cityCode: String): Observable<City> {
        return cityDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<City?> {
                override fun call(): City? {
                    return dao.selectByProvinceAndCode(provinceCode, cityCode)
                }
            })
        })
    }
}
