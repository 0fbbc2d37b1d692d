/*
 * The dimension is read once, as whole pixels, when the decoration is built. Each item gets it
 * above and below and nothing at the sides, so adjacent items sit twice the margin apart: 8dp
 * gives 16dp gaps.
 */
package com.calnovo.common.presentation.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a list by the given dimension.
 */
class ScreenDecoration(context: Context, @DimenRes marginRes: Int) : RecyclerView.ItemDecoration() {
    private val margin = context.resources.getDimensionPixelSize(marginRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, margin, 0, margin)
    }
}
