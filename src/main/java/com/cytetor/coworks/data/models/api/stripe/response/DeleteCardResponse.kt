package com.cytetor.coworks.data.models.api.stripe.response

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Card

/**
 * The card a delete removed.
 */
data class DeleteCardResponse(
    @SerializedName("card")
    val card: Card? = null
)
