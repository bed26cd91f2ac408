// Stand-in for the Stripe Android SDK: a one-time token that stands for a card.
package com.stripe.android.model

class Token(val id: String)
