/*
 * Wraps a Stripe list response holding subscriptions, read by Gson from JSON.
 */
package com.cytetor.coworks.data.models.api.stripe.Subscription

import com.google.gson.annotations.SerializedName

/**
 * Gson fills data from the "data" array, and hasMore comes from the "has_more" key.
 */
data class StripeSubscriptions(
    @SerializedName("data")
    val data: List<StripeSubscription>? = null,
    @SerializedName("total_count")
    val totalCount: Int? = null,
    @SerializedName("has_more")
    val hasMore: Boolean? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("object")
    val obj: String? = null
)
