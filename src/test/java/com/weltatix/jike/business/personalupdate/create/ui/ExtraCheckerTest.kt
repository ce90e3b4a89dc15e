/*
 * Checks that a post accepts only one kind of extra at a time. The checker accepts the kind
 * already shown and refuses every other kind, and after hide it accepts any kind again.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtraCheckerTest {

    @Test
    fun aPostTakesOneKindOfExtraUntilItIsHidden() {
        val edits = mutableListOf<Pair<Int, Boolean>>()
        val shown = mutableListOf<Int>()
        val checker = ExtraChecker({ type, edited -> edits += type to edited }, { shown += it })

        assertTrue(checker.requestExtra(1))
        // pictures are shown: a video or a link is refused, more pictures are not
        assertFalse(checker.requestExtra(2))
        assertFalse(checker.requestExtra(3))
        assertTrue(checker.requestExtra(1))
        assertTrue(checker.check())

        checker.hide()
        assertFalse(checker.check())
        assertTrue(checker.requestExtra(3))
        // hide reports type 0 as not edited to the first callback and shows 0 through the second.
        // The repeated request for 1 adds nothing to either list.
        assertEquals(listOf(1 to true, 0 to false, 3 to true), edits)
        assertEquals(listOf(1, 0, 3), shown)
    }
}
