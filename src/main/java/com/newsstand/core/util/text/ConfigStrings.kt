/*
 * Null-or-empty checks for configuration strings; requireString throws IllegalArgumentException on
 * null or empty.
 */
package com.newsstand.core.util.text

object ConfigStrings {
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    fun requireString(value: String?): String =
        requireNotNull(value?.takeIf { it.isNotEmpty() }) { "a required configuration string is empty" }
}
