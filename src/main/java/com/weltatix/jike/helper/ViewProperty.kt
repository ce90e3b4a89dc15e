/*
 * Property delegate that reads and writes a TextView's text as a String.
 */
package com.weltatix.jike.helper

import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ViewProperty : ReadWriteProperty<Any?, String> {
    /**
     * Invoked on every get and set, so each access reaches whichever TextView the lambda returns
     * at that moment.
     */
    private val viewProvider: () -> TextView

    constructor(viewGetter: () -> TextView) {
        this.viewProvider = viewGetter
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        return readText(thisRef, property)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        writeText(thisRef, property, value)
    }

    fun readText(thisRef: Any?, property: KProperty<*>) = viewProvider.invoke().text.toString()
    fun writeText(thisRef: Any?, property: KProperty<*>, value: String) {
        viewProvider.invoke().text = value
    }

}
