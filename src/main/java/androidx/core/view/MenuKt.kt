/*
 * Lets a Menu be looped over by index; remove() deletes the item just returned, found by its item
 * id.
 */
package androidx.core.view

import android.view.Menu
import android.view.MenuItem

inline operator fun Menu.iterator(): MutableIterator<MenuItem> = object : MutableIterator<MenuItem> {
    private var index = 0
    override fun hasNext() = index < size()
    override fun next() = getItem(index++) ?: throw IndexOutOfBoundsException()
    override fun remove() = removeItem(getItem(--index).itemId)
}
