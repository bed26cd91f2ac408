package com.cytetor.coworks.data.models.api.stripe.Invoice

import com.google.gson.annotations.SerializedName

/**
 * Stripe list of invoices.
 */
data class Invoices(
    @field:SerializedName("data")
    val data: List<DataItem>? = null
)
