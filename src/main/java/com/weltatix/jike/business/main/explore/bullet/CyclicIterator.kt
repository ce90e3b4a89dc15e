/*
 * Wraps a list index, so next() never runs out and returns items in order forever.
 */
package com.weltatix.jike.business.main.explore.bullet

/**
 * Endless iterator that keeps cycling through [items].
 */
class CyclicIterator<DATA>(private val items: List<DATA>) : Iterator<DATA> {

    private var index: Int = 0

    override fun hasNext(): Boolean = true

    /**
     * Increments before reading, so with 3 items the calls return indexes 1, 2, 0, 1 and so on.
     */
    override fun next(): DATA {
        index++
        return items[getIndex()]
    }

    /**
     * The list must be non-empty, because size 0 throws an ArithmeticException here.
     */
    fun getIndex(): Int {
        return index % items.size
    }
}
