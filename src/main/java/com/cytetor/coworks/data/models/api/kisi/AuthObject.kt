/*
 * Holds an email and a secret as nullable, mutable values.
 */
package com.cytetor.coworks.data.models.api.kisi

data class AuthObject (var email: String?, var secret: String?)
