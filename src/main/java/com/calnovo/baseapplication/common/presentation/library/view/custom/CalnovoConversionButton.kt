/*
 * AppCompatButton subclass with no added behaviour; the constructors for code and XML inflation
 * pass through unchanged.
 */
package com.calnovo.baseapplication.common.presentation.library.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CalnovoConversionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
