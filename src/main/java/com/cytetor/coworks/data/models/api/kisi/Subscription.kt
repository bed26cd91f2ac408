package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * The Kisi plan of a place.
 */
data class Subscription(

	@field:SerializedName("id")
	var id: Int? = null
)
