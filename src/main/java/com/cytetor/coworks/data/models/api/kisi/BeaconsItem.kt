/*
 * Describes a beacon record whose fields are all nullable and default to null.
 */
package com.cytetor.coworks.data.models.api.kisi

/**
 * Because every parameter has a default, an instance can be built with no arguments and filled
 * partly.
 */
data class BeaconsItem(

	val tapEnabled: Boolean? = null,
	val transmission: String? = null,
	val major: Int? = null,
	val minor: Int? = null,
	val id: Int? = null,
	val uuid: String? = null,
	val enabled: Boolean? = null,
	val notificationEnabled: Boolean? = null,
	val lockId: Int? = null
)
