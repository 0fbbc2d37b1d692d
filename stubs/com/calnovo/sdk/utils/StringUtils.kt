// Stands in for the reader SDK's string helpers.
package com.calnovo.sdk.utils

object StringUtils {
    fun isEmptyOrNull(value: String?): Boolean = value.isNullOrEmpty()
}
