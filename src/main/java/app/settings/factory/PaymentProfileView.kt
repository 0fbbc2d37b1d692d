/*
 * A user's stored payment method as the payment screens display it; only id and provider are
 * non-null.
 */
package app.settings.factory

data class PaymentProfileView(
    val id: Long,
    val provider: String,
    val firstName: String?,
    val lastName: String?,
    val last4: String?,
    val emailPaypal: String?,
    val address: String?,
    val city: String?,
    val provinceCode: String?,
    val countryCode: String?
)
