/*
 * Carries nullable share and manage flags, serialized through Gson under matching names.
 */
package com.cytetor.coworks.data.models.api.kisi

import com.google.gson.annotations.SerializedName

/**
 * The field target puts SerializedName on the backing fields, which is where Gson reads it.
 */
data class CurrentUserPermissions(

	@field:SerializedName("share")
	var share: Boolean? = null,

	@field:SerializedName("manage")
	var manage: Boolean? = null
)
