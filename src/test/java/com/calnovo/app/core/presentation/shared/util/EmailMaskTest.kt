/*
 * Checks maskEmail, which keeps the first and last letters before @ and stars each letter between
 * them (reader becomes r****r, jo becomes j*); a string without @ is masked whole.
 */
package com.calnovo.app.core.presentation.shared.util

import org.junit.Assert.assertEquals
import org.junit.Test

class EmailMaskTest {
    @Test
    fun keepsTheEndsOfTheNameAndTheDomain() {
        assertEquals("r****r@example.com", "reader@example.com".maskEmail())
        assertEquals("j*@example.com", "jo@example.com".maskEmail())
        assertEquals("n******n", "noatsign".maskEmail())
        assertEquals("@example.com", "@example.com".maskEmail())
    }
}
