package com.cytetor.coworks.data.models.api.stripe.Invoice

import com.google.gson.annotations.SerializedName

/**
 * The line items of an invoice; each line has the invoice's own fields that apply to it.
 */
data class Lines(
    @field:SerializedName("data")
    val data: List<DataItem>? = null
)
