/*
 * Holds the sort settings for a list query. create leaves top and hidden items out, createAll asks
 * for both, and count defaults to ApiUrl.getApiVersion().
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.network.ApiUrl

/**
 * 排序选项
 */
class SortOptions(
        val sortType: String,
        val count: Int = ApiUrl.getApiVersion(),
        val includeTop: Boolean = false,
        val includeHidden: Boolean = false
) {
    companion object Factory {
        fun create(sortType: String) = SortOptions(sortType, includeHidden = false, includeTop = false)
        fun createAll(sortType: String) = SortOptions(sortType, includeHidden = true, includeTop = true)
    }
}
