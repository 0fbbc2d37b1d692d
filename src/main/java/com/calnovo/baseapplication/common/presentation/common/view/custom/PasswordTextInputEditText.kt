/*
 * TextInputEditText subclass that forces a plain-text password input type. The init block runs
 * after the base constructor has read the XML attributes, so it overrides any inputType set in a
 * layout.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** A text field whose input is always a hidden password. */
class PasswordTextInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {
    init {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
}
