/*
 * Wraps each CountryDao query in an Observable. It flatMaps the DAO observable into one built from
 * a callable, and that callable calls the DAO method with the arguments captured from the
 * enclosing call.
 */
package com.weltatix.jike.business.location.room

import com.weltatix.jike.business.location.model.Country
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.Observable

class CountryRepo(private val countryDaoObs: Observable<CountryDao>) {
    /**
     * Emits the DAO's list unchanged, so its order is whatever selectAllOrderByPinyin returns.
     */
    fun listCountries(): Observable<List<Country>> {
        return countryDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<List<Country>> {
                override fun call(): List<Country> {
                    return dao.selectAllOrderByPinyin()
                }
            })
        })
    }

    fun findByName(name: String): Observable<Country> {
        return countryDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<Country?> {
                override fun call(): Country? {
                    return dao.selectByName(name)
                }
            })
        })
    }

    fun queryCountry(code: String): Observable<Country> {
        return countryDaoObs.flatMap({ dao ->
            RxUtils.rxCreateFromCallable(object : AsyncTask<Country?> {
                override fun call(): Country? {
                    return dao.selectByCode(code)
                }
            })
        })
    }
}
