// Stands in for the reader SDK's automatic deletion modes of downloaded issues.
package com.calnovo.sdk.presentation.reader.view.custom

enum class AutoDeleteMode { NEVER, WEEK, MONTH }
