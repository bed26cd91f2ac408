package com.cytetor.coworks.data.models.api.stripe.Invoice

import com.google.gson.annotations.SerializedName

/**
 * The billed period of an invoice line, in epoch seconds.
 */
data class Period(
    @field:SerializedName("start")
    val start: Int? = null,
    @field:SerializedName("end")
    val end: Int? = null
)
