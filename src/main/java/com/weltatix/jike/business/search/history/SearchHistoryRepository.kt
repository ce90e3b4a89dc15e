/*
 * Wraps the search-history DAO so that each call runs inside an AsyncTask handed to RxUtil.io, and
 * callers subscribe to an Observable rather than touching storage directly. Queries and deletions
 * are keyed by the SearchParam's type key and its myOnly flag. Saving inserts the record exactly
 * as given.
 */
package com.weltatix.jike.business.search.history

import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.model.SearchRecord
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.network.ApiUrl
import io.reactivex.Observable
import kotlin.math.min

/**
 * 搜索历史记录相关的 data
 */
class SearchHistoryRepository private constructor(private val dao: SearchHistoryDao) {

    companion object {

        private var instance: SearchHistoryRepository? = null
        /**
         * The first call creates the single shared instance. Later calls return that instance and
         * ignore the DAO they pass.
         */
        fun obtain(searchHistoryDao: SearchHistoryDao): SearchHistoryRepository {
            if (instance == null) {
                instance = SearchHistoryRepository(searchHistoryDao)
            }
            return instance!!
        }
    }

    fun queryHistory(searchOption: SearchParam): Observable<MutableList<SearchRecord>> {
        return RxUtil.io(object : AsyncTask<MutableList<SearchRecord>> {
            override fun call(): MutableList<SearchRecord> {
                //按配置的上限截取历史记录
                val displayType = searchOption.getTypeKey()
                val list = dao.queryHistory(displayType, searchOption.myOnly)
                // Caps the result at ApiUrl.searchHistoryLimit(). With 12 records and a limit of
                // 10, subList(0, 10) is returned; with 3 records, all 3 are returned. The sublist
                // is a view backed by the DAO's list.
                return list.subList(0, min(ApiUrl.searchHistoryLimit(), list.size))
            }
        })
    }

    fun saveHistory(item: SearchRecord): Observable<Any> {
        return RxUtil.io(object : AsyncTask<Any> {
            override fun call(): Any {
                dao.insert(item)
                // The insert has no result, so Unit is returned as the emitted value.
                return Unit
            }
        })
    }

    fun removeHistory(searchOption: SearchParam): Observable<Any> {
        return RxUtil.io(object : AsyncTask<Any> {
            override fun call(): Any {
                val displayType = searchOption.getTypeKey()
                // Removes the records selected by the same type key and myOnly flag that
                // queryHistory reads.
                dao.deleteHistory(displayType, searchOption.myOnly)
                return Unit
            }
        })
    }


}
