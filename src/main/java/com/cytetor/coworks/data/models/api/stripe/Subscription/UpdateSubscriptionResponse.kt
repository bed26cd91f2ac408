/*
 * Gson-mapped reply to a subscription update, holding the "subscription" and "customer" JSON
 * fields, each left null when the payload omits it.
 */
package com.cytetor.coworks.data.models.api.stripe.Subscription

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Customer

data class UpdateSubscriptionResponse(
        @SerializedName("subscription")
        val stripeSubscription : StripeSubscription? = null,
        @SerializedName("customer")
        val customer: Customer? = null
)
