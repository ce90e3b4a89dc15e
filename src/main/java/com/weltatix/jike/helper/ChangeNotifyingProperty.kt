/*
 * Delegated property that stores an assignment and calls onChange with the new value only when it
 * differs by equals from the current one; equal assignments are ignored.
 */
package com.weltatix.jike.helper

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ChangeNotifyingProperty<T>(value: T, private val onChange: (T) -> Unit) : ObservableProperty<T>(value) {

    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return newValue != oldValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        onChange(newValue)
    }
}
