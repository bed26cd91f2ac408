/*
 * Holds one place record that Gson builds from JSON. Each snake_case key maps to a nullable Kotlin
 * property through @field:SerializedName, which puts the name on the backing field that Gson reads
 * and writes. Every constructor parameter has a default, so Kotlin also emits a no-argument
 * constructor. Gson can use it, and any key missing from the JSON leaves its property null. Nested
 * objects (subscription, current user permissions, user) are filled in the same way by their own
 * classes.
 */
package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any? get whatever Gson makes of the raw JSON value: a string becomes String, a
 * number becomes Double, and an object becomes a map, so callers must check the type first.
 * Timestamps stay unparsed strings. Because every property is a var and the class is a data class,
 * equals and hashCode take in all of them. Changing one after storing the instance in a hash-based
 * collection can make it impossible to find there.
 */
data class Place(

	@field:SerializedName("reader_restriction_enabled")
	var readerRestrictionEnabled: Boolean? = null,

	@field:SerializedName("color")
	var color: Any? = null,

	@field:SerializedName("latitude")
	var latitude: Double? = null,

	@field:SerializedName("description")
	var description: String? = null,

	@field:SerializedName("created_at")
	var createdAt: String? = null,

	@field:SerializedName("brand_color")
	var brandColor: Any? = null,

	@field:SerializedName("tz_time_zone")
	var tzTimeZone: String? = null,

	@field:SerializedName("subscription")
	var subscription: Subscription? = null,

	@field:SerializedName("integrations_count")
	var integrationsCount: Int? = null,

	@field:SerializedName("updated_at")
	var updatedAt: String? = null,

	@field:SerializedName("logo")
	var logo: Any? = null,

	@field:SerializedName("id")
	var id: Int? = null,

	@field:SerializedName("longitude")
	var longitude: Double? = null,

	@field:SerializedName("locks_count")
	var locksCount: Int? = null,

	@field:SerializedName("image")
	var image: Any? = null,

	@field:SerializedName("time_restriction_enabled")
	var timeRestrictionEnabled: Boolean? = null,

	@field:SerializedName("current_user_permissions")
	var currentUserPermissions: CurrentUserPermissions? = null,

	@field:SerializedName("address")
	var address: String? = null,

	@field:SerializedName("time_zone")
	var timeZone: String? = null,

	@field:SerializedName("time_restriction_time_slots")
	var timeRestrictionTimeSlots: List<Any?>? = null,

	@field:SerializedName("transfer_to_id")
	var transferToId: Any? = null,

	@field:SerializedName("user_id")
	var userId: Int? = null,

	@field:SerializedName("time_restriction_time_zone")
	var timeRestrictionTimeZone: String? = null,

	@field:SerializedName("name")
	var name: String? = null,

	@field:SerializedName("geofence_restriction_radius")
	var geofenceRestrictionRadius: Int? = null,

	@field:SerializedName("primary_device_restriction_enabled")
	var primaryDeviceRestrictionEnabled: Boolean? = null,

	@field:SerializedName("members_count")
	var membersCount: Int? = null,

	@field:SerializedName("geofence_restriction_enabled")
	var geofenceRestrictionEnabled: Boolean? = null,

	@field:SerializedName("user")
	var user: User? = null,

	@field:SerializedName("header_image_url")
	var headerImageUrl: Any? = null
)
