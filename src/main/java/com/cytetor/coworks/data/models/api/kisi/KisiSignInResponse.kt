/*
 * Maps a sign-in JSON payload onto Kotlin properties, with Gson SerializedName annotations linking
 * snake_case keys to camelCase names.
 */
package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so a key missing from the payload leaves
 * its property null; image is typed Any, so its runtime type follows the JSON value.
 */
data class KisiSignInResponse(

	@field:SerializedName("notifications_unread_count")
	var notificationsUnreadCount: Int? = null,

	@field:SerializedName("has_primary_device")
	var hasPrimaryDevice: Boolean? = null,

	@field:SerializedName("image")
	var image: Any? = null,

	@field:SerializedName("updated_at")
	var updatedAt: String? = null,

	@field:SerializedName("authentication_token")
	var authenticationToken: String? = null,

	@field:SerializedName("name")
	var name: String? = null,

	@field:SerializedName("created_at")
	var createdAt: String? = null,

	@field:SerializedName("primary_login_exists")
	var primaryLoginExists: Boolean? = null,

	@field:SerializedName("secret")
	var secret: String? = null,

	@field:SerializedName("id")
	var id: Int? = null,

	@field:SerializedName("email")
	var email: String? = null,

	@field:SerializedName("public_id")
	var publicId: String? = null
)
