package com.weltatix.jike.core.collection

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UniqueArrayListTest {

    @Test
    fun duplicatesAndNullsNeverEnterAndRemovedItemsCanComeBack() {
        val list = UniqueArrayList<String?>()
        assertTrue(list.add("a"))
        assertFalse(list.add("a"))
        assertFalse(list.add(null))
        assertTrue(list.addAll(listOf("b", "a", null, "c", "b")))
        assertEquals(listOf("a", "b", "c"), list)
        list.add(0, "c")
        assertEquals(listOf("a", "b", "c"), list)
        list.removeAt(0)
        assertTrue(list.add("a"))
        assertEquals(listOf("b", "c", "a"), list)
        // a replaced element leaves the set, so it can be added again
        list[0] = "d"
        assertTrue(list.add("b"))
        assertEquals(listOf("d", "c", "a", "b"), list)
    }

    @Test
    fun settingAnElementHeldAtAnotherIndexAddsNoDuplicate() {
        val list = UniqueArrayList<String?>()
        list.addAll(listOf("a", "b"))
        list[0] = "b"
        assertEquals(listOf("a", "b"), list)
        // an equal element may still replace the one at its own index
        list[1] = "b"
        assertTrue(list.remove("b"))
        assertEquals(listOf("a"), list)
    }
}
