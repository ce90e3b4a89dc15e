/*
 * Lazily visits every descendant of a root ViewGroup, excluding the root. The iterator finishes
 * one group's children, pushing each non-empty child group onto a stack, then resumes with the
 * most recently pushed group. For root children A(a1, a2) and B(b1), the order is A, B, b1, a1,
 * a2.
 */
package io.belvinor.android.sdk.core.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import java.util.NoSuchElementException

internal class ViewChildrenSequence(
    private val root: ViewGroup
) : Sequence<View> {

    override fun iterator(): Iterator<View> {
        return ViewTreeIterator(root)
    }

    private class ViewTreeIterator(view: ViewGroup) : Iterator<View> {

        // child sequences still to visit, taken from the end like a stack
        private val pendingGroups =
            mutableListOf(view.children)

        /**
         * Starts on the root's children, leaving the stack empty.
         */
        private var currentIterator: Iterator<View> =
            pendingGroups.removeAt(pendingGroups.lastIndex).iterator()

        override fun next(): View {
            return nextView()
        }

        fun nextView(): View {
            // hasNext also advances currentIterator to the next pending group, so it must run
            // before reading.
            if (!hasNext()) throw NoSuchElementException()
            return currentIterator.next().also {
                // Empty groups are never pushed; hasNext pops only one sequence, so an empty one
                // there would end iteration early.
                if (it is ViewGroup && it.childCount > 0) {
                    pendingGroups.add(it.children)
                }
            }
        }

        override fun hasNext(): Boolean {
            return if (currentIterator.hasNext()) {
                true
            } else if (pendingGroups.isNotEmpty()) {
                currentIterator = pendingGroups.removeAt(pendingGroups.lastIndex).iterator()
                currentIterator.hasNext()
            } else {
                false
            }
        }

    }
}
