// Stand-in for the Facebook login dialog (the served facebook-core has none): returns the identity the user enters.
package com.calnovo.stubs.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class FacebookLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fields = listOf(EXTRA_EMAIL, EXTRA_FIRST_NAME, EXTRA_LAST_NAME).associateWith { key -> EditText(this).apply { hint = key } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            fields.values.forEach { addView(it) }
            addView(Button(this@FacebookLoginActivity).apply {
                text = "Continue"
                setOnClickListener {
                    val result = Intent()
                    fields.forEach { (key, field) -> field.text.toString().trim().takeIf { it.isNotEmpty() }?.let { result.putExtra(key, it) } }
                    // Facebook's own login authenticates the account, but this stub checks
                    // nothing, so any non-empty e-mail gives RESULT_OK.
                    setResult(if (result.hasExtra(EXTRA_EMAIL)) RESULT_OK else RESULT_CANCELED, result)
                    finish()
                }
            })
        })
    }

    companion object {
        const val EXTRA_EMAIL = "email"
        const val EXTRA_FIRST_NAME = "first_name"
        const val EXTRA_LAST_NAME = "last_name"
    }
}
