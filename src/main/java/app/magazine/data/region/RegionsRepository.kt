/*
 * Builds a flag emoji from a two-letter country code; the language argument does not change the
 * result.
 */
package app.magazine.data.region

import java.util.Locale

/**
 * Flags of countries, as the regional-indicator emoji pair of the ISO 3166 two-letter country code
 * ("US" gives the US flag). A code that is not two Latin letters has no flag: the empty string.
 */
class RegionsRepository {

    fun getCountryIcon(countryAbbreviation: String, languageAbbreviation: String): String {
        val code = countryAbbreviation.uppercase(Locale.ROOT)
        // Lower-case input passes through uppercase, but anything else, such as "USA" or "U1",
        // gives an empty string.
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
        // Each letter is offset from the regional indicator for A: "US" gives 0x1F1E6 + 20 for U
        // and 0x1F1E6 + 18 for S.
        return code.map { String(Character.toChars(REGIONAL_INDICATOR_A + (it - 'A'))) }.joinToString("")
    }

    private companion object {
        const val REGIONAL_INDICATOR_A = 0x1F1E6
    }
}
