// Stands in for the reader SDK's reading modes.
package com.calnovo.sdk.presentation.reader.view.custom

enum class ReadMode(val value: Int) { PDF(0), TEXT(1) }
