/*
 * Loads a drawable and tints it with a colour resource, returning null when loading yields null.
 * mutate comes first and gives this drawable its own state, so the tint does not reach other
 * drawables from the same resource.
 */
package framework.kit.base.design.common.drawable.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Context.tintIcon(@DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)?.mutate()?.let {
        DrawableCompat.wrap(it).apply { DrawableCompat.setTint(this, ContextCompat.getColor(this@tintIcon, colorRes)) }
    }
