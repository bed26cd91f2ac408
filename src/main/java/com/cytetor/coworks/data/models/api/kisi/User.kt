package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * The Kisi user who owns a place.
 */
data class User(

	@field:SerializedName("id")
	var id: Int? = null,

	@field:SerializedName("name")
	var name: String? = null
)
