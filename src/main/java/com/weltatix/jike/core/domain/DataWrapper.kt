/*
 * Minimal contract for an object that exposes one payload of type T through data().
 */
package com.weltatix.jike.core.domain

interface DataWrapper<T> {

    fun data(): T
}
