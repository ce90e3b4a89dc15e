/*
 * A write contract; `in T` lets a writer of a supertype serve its subtypes.
 */
package com.weltatix.jike.model.room

interface ModelWriter<in T> {

    fun insert(item: T)

    fun insertAll(items: List<T>)

    fun update(item: T)

    fun deleteAll(items: List<T>)
}
