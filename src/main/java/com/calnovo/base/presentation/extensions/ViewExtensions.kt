/*
 * Small view helpers that toggle visibility (hide uses GONE, so the view gives up its layout
 * space) and build snackbars.
 */
package com.calnovo.base.presentation.extensions

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.calnovo.common.presentation.view.MainCoordinatorLayoutListener
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar

fun show(view: View) {
    view.visibility = View.VISIBLE
}

fun hide(view: View) {
    view.visibility = View.GONE
}

/**
 * Builds a snackbar on the activity's coordinator (or its content view); the caller shows it.
 */
fun Activity.showSnackbar(message: String, duration: Int, maxLines: Int): Snackbar? {
    // Prefers the coordinator the activity exposes; returns null when there is none and the
    // content view is not found.
    val parent = (this as? MainCoordinatorLayoutListener)?.getMainCoordinatorLayout()
        ?: findViewById(android.R.id.content) ?: return null
    return Snackbar.make(parent, message, duration).apply {
        // Sets the message's line limit; this is skipped if the Material text view id is absent.
        view.findViewById<TextView>(MaterialR.id.snackbar_text)?.maxLines = maxLines
    }
}
