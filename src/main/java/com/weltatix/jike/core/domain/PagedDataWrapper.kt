/*
 * Adds a loadMoreKey of any type, which may be null, to the DataWrapper payload.
 */
package com.weltatix.jike.core.domain

interface PagedDataWrapper<T> : DataWrapper<T> {

    fun loadMoreKey(): Any?
}
