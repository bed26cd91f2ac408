/*
 * Holds one invoice-shaped record from Stripe JSON, filled by Gson reflection rather than by hand.
 * Each property's `@field:SerializedName` puts the annotation on the backing field, which is where
 * Gson reads it. That lets snake_case keys such as `amount_paid` land in camelCase properties.
 * Nested objects go to the `Metadata`, `Plan`, `Lines` and `Period` models. The same class also
 * carries line-item keys such as `quantity`, `proration` and `subscription_item`, so a single type
 * can read either shape.
 */
package com.cytetor.coworks.data.models.api.stripe.Invoice

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Metadata
import com.cytetor.coworks.data.models.api.stripe.Plan

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson builds the
 * object through it. A key absent from the JSON therefore stays null instead of failing.
 * Properties typed `Any?` take whatever Gson produces for that key: a `String`, a `Double` for
 * numbers, a `Boolean`, or a map for nested objects. Callers must check the runtime type before
 * using them. A JSON number outside the `Int` range, or one with a fractional part, makes Gson
 * throw while parsing an `Int?` property.
 */
data class DataItem(

    @field:SerializedName("date")
    val date: Int? = null,

    @field:SerializedName("amount_paid")
    val amountPaid: Int? = null,

    @field:SerializedName("amount_remaining")
    val amountRemaining: Int? = null,

    @field:SerializedName("metadata")
    val metadata: Metadata? = null,

    @field:SerializedName("invoice_pdf")
    val invoicePdf: String? = null,

    @field:SerializedName("livemode")
    val livemode: Boolean? = null,

    @field:SerializedName("description")
    val description: String? = null,

    @field:SerializedName("discount")
    val discount: Any? = null,

    @field:SerializedName("subscription")
    val subscription: Any? = null,

    @field:SerializedName("starting_balance")
    val startingBalance: Int? = null,

    @field:SerializedName("billing")
    val billing: String? = null,

    @field:SerializedName("statement_descriptor")
    val statementDescriptor: String? = null,

    @field:SerializedName("number")
    val number: String? = null,

    @field:SerializedName("tax_percent")
    val taxPercent: Any? = null,

    @field:SerializedName("total")
    val total: Int? = null,

    @field:SerializedName("period_start")
    val periodStart: Int? = null,

    @field:SerializedName("amount_due")
    val amountDue: Int? = null,

    @field:SerializedName("currency")
    val currency: String? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("lines")
    val lines: Lines? = null,

    @field:SerializedName("attempt_count")
    val attemptCount: Int? = null,

    @field:SerializedName("charge")
    val charge: Any? = null,

    @field:SerializedName("forgiven")
    val forgiven: Boolean? = null,

    @field:SerializedName("due_date")
    val dueDate: Int? = null,

    @field:SerializedName("ending_balance")
    val endingBalance: Int? = null,

    @field:SerializedName("tax")
    val tax: Any? = null,

    @field:SerializedName("billing_reason")
    val billingReason: Any? = null,

    @field:SerializedName("period_end")
    val periodEnd: Int? = null,

    @field:SerializedName("webhooks_delivered_at")
    val webhooksDeliveredAt: Int? = null,

    @field:SerializedName("receipt_number")
    val receiptNumber: Any? = null,

    @field:SerializedName("subtotal")
    val subtotal: Int? = null,

    @field:SerializedName("hosted_invoice_url")
    val hostedInvoiceUrl: String? = null,

    @field:SerializedName("paid")
    val paid: Boolean? = null,

    @field:SerializedName("closed")
    val closed: Boolean? = null,

    @field:SerializedName("application_fee")
    val applicationFee: Any? = null,

    @field:SerializedName("attempted")
    val attempted: Boolean? = null,

    @field:SerializedName("next_payment_attempt")
    val nextPaymentAttempt: Any? = null,

    @field:SerializedName("customer")
    val customer: String? = null,

    @field:SerializedName("amount")
    val amount: Int? = null,

    @field:SerializedName("period")
    val period: Period? = null,

    @field:SerializedName("quantity")
    val quantity: Int? = null,

    @field:SerializedName("type")
    val type: String? = null,

    @field:SerializedName("proration")
    val proration: Boolean? = null,

    @field:SerializedName("subscription_item")
    val subscriptionItem: String? = null,

    @field:SerializedName("discountable")
    val discountable: Boolean? = null,

    @field:SerializedName("plan")
    val plan: Plan? = null
)
