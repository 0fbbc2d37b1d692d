// Stand-in for the billing provider's payment form: it takes no payment details and answers unpaid.
package com.calnovo.stubs.billing

import android.app.Activity
import android.os.Bundle

class PaymentFormActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
