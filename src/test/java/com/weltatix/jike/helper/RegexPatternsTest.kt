/*
 * Checks RegexPatterns' account field rules and the data-URI image type, mostly with inputs just
 * inside and just outside each limit.
 */
package com.weltatix.jike.helper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RegexPatternsTest {

    @Test
    fun accountFieldRules() {
        // a username starts with a letter and is 5-20 characters long
        assertTrue(RegexPatterns.isValidUsername("jelly_01"))
        assertFalse(RegexPatterns.isValidUsername("1jelly"))
        // abcd is 4 characters, one below the minimum of 5. a plus twenty b is 21 characters, one
        // above 20.
        assertFalse(RegexPatterns.isValidUsername("abcd"))
        assertFalse(RegexPatterns.isValidUsername("a" + "b".repeat(20)))
        // only +86 numbers are checked
        assertTrue(RegexPatterns.isValidPhone("+86", "13812345678"))
        assertFalse(RegexPatterns.isValidPhone("+86", "12812345678"))
        // An +1 number as short as 555 passes because only +86 numbers are checked. Under +86, a
        // number starting 128 fails where 138 passes.
        assertTrue(RegexPatterns.isValidPhone("+1", "555"))
        // a password is 6-20 of letters, digits and the listed symbols
        assertTrue(RegexPatterns.isValidPassword("abc#123"))
        // abc12 has 5 characters, one below 6. abc 1234 fits the length but fails on its space.
        assertFalse(RegexPatterns.isValidPassword("abc12"))
        assertFalse(RegexPatterns.isValidPassword("abc 1234"))
    }

    @Test
    fun imageExtensionComesFromTheDataUriOrFallsBackToJpeg() {
        assertEquals("png", RegexPatterns.getImageExtension("data:image/png;base64,AAAA"))
        // A MIME type that is not an image still yields jpeg rather than its own subtype.
        assertEquals("jpeg", RegexPatterns.getImageExtension("data:text/plain;base64,AAAA"))
    }
}
