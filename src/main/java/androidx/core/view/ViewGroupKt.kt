/*
 * Exposes a ViewGroup's children through an index-based iterator and a lazy sequence built on it.
 * remove() steps the index back, so the next child is not skipped.
 */
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View> get() = Sequence { this.iterator() }

fun ViewGroup.childAt(index: Int): View {
    return getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: ${childCount}")
}

operator fun ViewGroup.iterator(): MutableIterator<View> = object : MutableIterator<View> {
    private var index = 0
    override fun hasNext() = index < childCount
    override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()
    override fun remove() = removeViewAt(--index)
}
