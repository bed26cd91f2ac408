package com.cytetor.coworks.data.models.api.stripe

import com.google.gson.annotations.SerializedName

/**
 * Stripe list of a subscription's items; each item is left as Gson reads it.
 */
data class Items(
    @SerializedName("data")
    val data: List<Any>? = null
)
