@file:JvmName("ListExtKt")

package io.belvinor.android.sdk.collection

/**
 * Replace content of a [MutableList] with the give list
 */
fun <T> MutableList<T>.replace(list: List<T>) {
    // ignore if list equals current list
    if (list == this) return

    clear()
    addAll(list)
}

/**
 * Fast move item in a [MutableList]
 */
fun <T> MutableList<T>.move(from: Int, to: Int) {
    // Removing first shifts later indices, so to refers to the list after removal.
    add(to, removeAt(from))
}

/**
 * if [o] is contained in list, then update it's value with [o],
 * else, add it to list
 */
fun <T> MutableList<T>.addOrUpdate(o: T): MutableList<T> {
    // Relies on equals: an equal but different instance replaces the first match only.
    val index = indexOf(o)
    if (index > -1) {
        set(index, o)
    } else {
        add(o)
    }
    return this
}

/**
 * if [o] is contained in list, return this, else add it to list
 */
fun <T> MutableList<T>.addIfAbsent(o: T): MutableList<T> {
    if (!contains(o)) {
        add(o)
    }
    return this
}
