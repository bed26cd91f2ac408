package com.cytetor.coworks.data.models.api.stripe.response

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Customer

/**
 * The customer after a card was added to it.
 */
data class CustomerResponse(
    @SerializedName("customer")
    val customer: Customer? = null
)
