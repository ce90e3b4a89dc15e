/*
 * Accepts an input of type T through setInput and exposes a value of type O.
 */
package com.weltatix.jike.business.personalupdate.create.ui

interface Converter<T, O> {

    val output: O

    fun setInput(input: T)
}
