/*
 * Keeps a LinkedHashSet copy of the list's contents beside the ArrayList storage. Insertions check
 * that set first, so a null or an element already present is skipped. Removals and clear update
 * both the list and the set.
 */
package com.weltatix.jike.core.collection

/**
 * An ArrayList that keeps its elements unique and ignores nulls.
 */
class UniqueArrayList<E> : ArrayList<E>() {
    /**
     * Holds the same elements as the list and answers membership checks without scanning it. The
     * add and remove overrides below update it alongside the backing list.
     */
    private val uniqueItems = LinkedHashSet<E>()

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): E {
        val e = super.removeAt(index)
        uniqueItems.remove(e)
        return e
    }

    override fun add(element: E): Boolean {
        // The short-circuit order matters: null is rejected before the set is touched, and
        // super.add runs only once the set has accepted the element. So adding "a" twice returns
        // true, then false, and the list holds a single "a".
        return null != element && uniqueItems.add(element) && super.add(element)
    }

    operator override fun set(index: Int, element: E): E {
        // As in add(), an element already held at another index does not enter; the list stays as
        // it was and the element at index is returned.
        if (element in uniqueItems && get(index) != element) {
            return get(index)
        }
        val r = super.set(index, element)
        // super.set returns the replaced element, which leaves the set before the new one enters.
        // When the element equals the current one, the same value is removed and added back.
        uniqueItems.remove(r)
        uniqueItems.add(element)
        return r
    }

    override fun add(index: Int, element: E) {
        if (null == element) {
            return
        }
        if (uniqueItems.add(element)) {
            super.add(index, element)
        }
    }

    override fun addAll(elements: Collection<E>): Boolean {
        // Copying into a LinkedHashSet collapses duplicates within the argument and keeps their
        // order. For example, [b, a, b, null] with a already held becomes [b].
        val es = LinkedHashSet(elements)
        es.removeAll(uniqueItems)
        es.remove(null)
        // Returns false when nothing new remains, because the set's addAll then reports no change.
        return uniqueItems.addAll(es) && super.addAll(es)
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        val es = LinkedHashSet(elements)
        es.removeAll(uniqueItems)
        es.remove(null)
        return uniqueItems.addAll(es) && super.addAll(index, es)
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        return uniqueItems.removeAll(elements) && super.removeAll(elements)
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        var b = false
        for (i in fromIndex until toIndex) {
            // Putting b after || makes remove run for every index in the range, not only until the
            // first success.
            b = uniqueItems.remove(get(i)) || b
        }
        if (b) {
            super.removeRange(fromIndex, toIndex)
        }
    }

    override fun remove(element: E): Boolean {
        return uniqueItems.remove(element) && super.remove(element)
    }

    override fun clear() {
        super.clear()
        uniqueItems.clear()
    }
}
