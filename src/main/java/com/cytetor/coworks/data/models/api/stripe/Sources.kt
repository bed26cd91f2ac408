package com.cytetor.coworks.data.models.api.stripe

import com.google.gson.annotations.SerializedName

/**
 * Stripe list of a customer's payment sources. The list is mutable so a deleted card can be
 * dropped from the cached customer.
 */
data class Sources(
    @SerializedName("data")
    var data: MutableList<Card?>? = null
)
