/*
 * Holds one Stripe subscription object as Gson reads it from JSON, with each property bound to its
 * snake_case key through @SerializedName. Nested metadata, items and plan are read into their own
 * model classes, and the JSON "object" key lands in obj because object is a reserved word in
 * Kotlin.
 */
package com.cytetor.coworks.data.models.api.stripe.Subscription

import com.google.gson.annotations.SerializedName
import com.cytetor.coworks.data.models.api.stripe.Items
import com.cytetor.coworks.data.models.api.stripe.Metadata
import com.cytetor.coworks.data.models.api.stripe.Plan

/**
 * Every property is a nullable var defaulting to null, so a key missing from the response stays
 * null. Properties typed Any? take whatever Gson builds for that value: a Double for a number, a
 * String, a map for an object, or null.
 */
data class StripeSubscription(
    @SerializedName("metadata")
    var metadata: Metadata? = null,
    @SerializedName("quantity")
    var quantity: Int? = null,
    @SerializedName("cancel_at_period_end")
    var cancelAtPeriodEnd: Boolean? = null,
    @SerializedName("livemode")
    var livemode: Boolean? = null,
    @SerializedName("canceled_at")
    var canceledAt: Any? = null,
    @SerializedName("created")
    var created: Int? = null,
    @SerializedName("start")
    var start: Int? = null,
    @SerializedName("days_until_due")
    var daysUntilDue: Any? = null,
    @SerializedName("discount")
    var discount: Any? = null,
    @SerializedName("trial_end")
    var trialEnd: Any? = null,
    @SerializedName("current_period_end")
    var currentPeriodEnd: Int? = null,
    @SerializedName("application_fee_percent")
    var applicationFeePercent: Any? = null,
    @SerializedName("billing_cycle_anchor")
    var billingCycleAnchor: Int? = null,
    @SerializedName("billing")
    var billing: String? = null,
    @SerializedName("tax_percent")
    var taxPercent: Any? = null,
    @SerializedName("trial_start")
    var trialStart: Any? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("items")
    var items: Items? = null,
    @SerializedName("plan")
    var plan: Plan? = null,
    @SerializedName("current_period_start")
    var currentPeriodStart: Int? = null,
    @SerializedName("ended_at")
    var endedAt: Any? = null,
    @SerializedName("object")
    var obj: String? = null,
    @SerializedName("customer")
    var customer: String? = null,
    @SerializedName("status")
    var status: String? = null
)
