package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * Body of a Kisi sign-in: {"user": {"email": ..., "password": ...}}.
 */
class UserLoginWrapper(email: String, password: String) {

	@field:SerializedName("user")
	val user: Map<String, String> = mapOf("email" to email, "password" to password)
}
