/*
 * Wraps one optional string that defaults to null, so construction needs no arguments.
 */
package com.cytetor.coworks.data.models.api.stripe

data class Metadata(
    val oneTimeInvoice: String? = null
)
