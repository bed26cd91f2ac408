package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * A Kisi lock and the place it belongs to.
 */
data class Lock(

	@field:SerializedName("id")
	var id: Int? = null,

	@field:SerializedName("name")
	var name: String? = null,

	@field:SerializedName("place_id")
	var placeId: Int? = null
)
