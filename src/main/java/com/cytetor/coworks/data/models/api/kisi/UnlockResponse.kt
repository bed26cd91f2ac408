package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * Kisi's answer to an unlock.
 */
data class UnlockResponse(

	@field:SerializedName("message")
	var message: String? = null
)
