/*
 * Checks that ReadGate opens only when attached, visible and enabled all hold, and that it reports
 * through onOpenChanged only when its open state flips.
 */
package com.weltatix.jike.business.markread.task

import org.junit.Assert.assertEquals
import org.junit.Test

class ReadGateTest {

    private class RecordingGate : ReadGate() {
        /**
         * Every reported value is kept in order, so the whole sequence can be compared.
         */
        val changes = mutableListOf<Boolean>()
        override fun onOpenChanged(open: Boolean) {
            changes.add(open)
        }
    }

    @Test
    fun opensOnlyWhileAttachedVisibleAndEnabledAndReportsTransitionsOnce() {
        val gate = RecordingGate()
        gate.setAttached(true)
        gate.setVisible(true)
        assertEquals(emptyList<Boolean>(), gate.changes)
        gate.setEnabled(true)
        // A repeated setVisible(true) while already open adds no second report.
        gate.setVisible(true)
        assertEquals(listOf(true), gate.changes)
        gate.setVisible(false)
        gate.setAttached(false)
        // Only one false: once visible goes false the gate is closed, so detaching changes
        // nothing.
        assertEquals(listOf(true, false), gate.changes)
        // reset clears the flags without a report; opening again needs all three
        gate.reset()
        gate.setAttached(true)
        gate.setVisible(true)
        // Still one true and one false, since enabled was cleared by the reset.
        assertEquals(listOf(true, false), gate.changes)
    }
}
