/*
 * Checks that getCountryIcon returns a flag string for a valid two-letter code, and an empty
 * string for an empty code or one containing a digit.
 */
package app.magazine.data.region

import org.junit.Assert.assertEquals
import org.junit.Test

class RegionsRepositoryTest {
    @Test
    fun flagIsBuiltFromTheCountryCodeAndMissingForBadCodes() {
        val regions = RegionsRepository()
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", regions.getCountryIcon("de", "de"))
        assertEquals("", regions.getCountryIcon("", ""))
        assertEquals("", regions.getCountryIcon("U1", "en"))
    }
}
