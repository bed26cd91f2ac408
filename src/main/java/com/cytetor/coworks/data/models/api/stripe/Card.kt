package com.cytetor.coworks.data.models.api.stripe

import com.google.gson.annotations.SerializedName

/**
 * A saved card of a Stripe customer.
 */
data class Card(
    @SerializedName("id")
    var id: String? = null
)
