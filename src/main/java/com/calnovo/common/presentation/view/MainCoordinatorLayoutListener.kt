/*
 * Single-method contract; callers receive a plain View, not a typed coordinator.
 */
package com.calnovo.common.presentation.view

import android.view.View

/**
 * Implemented by a host activity that owns the coordinator the snackbars attach to.
 */
interface MainCoordinatorLayoutListener {
    fun getMainCoordinatorLayout(): View
}
