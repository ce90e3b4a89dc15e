/*
 * Keeps one ObservableFlag per View in the view's tag, so the property and both listener functions
 * share it, and setting the value reaches listeners registered on that same view.
 */
package com.weltatix.jike.business.search.ui

import android.view.View
import io.belvinor.jellow.R

var View.isSearchResultEnabled: Boolean
    get() = searchResultEnabledHelper.value
    set(value) {
        searchResultEnabledHelper.value = value
    }

fun View.addSearchResultEnabledListener(listener: (Boolean) -> Unit) {
    searchResultEnabledHelper.addListener(listener)
}

fun View.removeSearchResultEnabledListener(listener: (Boolean) -> Unit) {
    searchResultEnabledHelper.removeListener(listener)
}

/**
 * The flag is created and stored on first access, and later calls reuse it.
 */
private val View.searchResultEnabledHelper
    get() = getTag(R.id.search_result_list_enable_helper) as? ObservableFlag ?: ObservableFlag().also {
        setTag(R.id.search_result_list_enable_helper, it)
    }
