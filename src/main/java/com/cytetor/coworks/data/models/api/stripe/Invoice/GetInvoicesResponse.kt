package com.cytetor.coworks.data.models.api.stripe.Invoice

import com.google.gson.annotations.SerializedName

/**
 * A team's Stripe invoices.
 */
data class GetInvoicesResponse(
    @field:SerializedName("invoices")
    val invoices: Invoices? = null
)
