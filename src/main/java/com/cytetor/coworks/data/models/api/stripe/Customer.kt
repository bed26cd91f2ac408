package com.cytetor.coworks.data.models.api.stripe

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Subscription.StripeSubscriptions

/**
 * A team's Stripe customer: its saved payment sources and its subscriptions.
 */
data class Customer(
    @SerializedName("sources")
    var sources: Sources? = null,
    @SerializedName("subscriptions")
    var stripeSubscriptions: StripeSubscriptions? = null
)
