// Stand-in for the Stripe Android SDK: the card details to turn into a token.
package com.stripe.android.model

class CardParams(
    val number: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String
) {
    var name: String? = null
}
