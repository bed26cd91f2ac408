/*
 * Holds nullable online and enabled flags for a gateway, null unless supplied.
 */
package com.cytetor.coworks.data.models.api.kisi

data class Gateway(

	val online: Boolean? = null,
	val enabled: Boolean? = null
)
