/*
 * Masks an email's local part for display; everything from the '@' on is kept unchanged.
 */
package com.calnovo.app.core.presentation.shared.util

/**
 * Keeps the first and last character of the part before '@' and the domain: "reader@example.com"
 * becomes "r****r@example.com"; a one- or two-character name keeps only its first character.
 */
fun String.maskEmail(): String {
    // With no '@' the whole string is treated as the name; for example "reader" gives "r****r".
    val at = indexOf('@').let { if (it < 0) length else it }
    val name = substring(0, at)
    if (name.isEmpty()) return this
    val masked = if (name.length <= 2) name.first() + "*".repeat(name.length - 1)
    else name.first() + "*".repeat(name.length - 2) + name.last()
    return masked + substring(at)
}
