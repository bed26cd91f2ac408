package com.cytetor.coworks.data.models.api.kisi

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Keeps the Kisi sign-in (email and login secret) as JSON in the app's shared preferences, so the
 * door screen stays signed in between launches.
 */
class KisiJsonHelper {

	private val gson = Gson()

	fun saveAuthObject(preferences: SharedPreferences, authObject: AuthObject?) {
		preferences.edit().putString(KISI_AUTH_KEY, authObject?.let { gson.toJson(it) }).apply()
	}

	fun loadAuthObject(preferences: SharedPreferences): AuthObject? =
		preferences.getString(KISI_AUTH_KEY, null)?.let { gson.fromJson(it, AuthObject::class.java) }

	companion object {
		private const val KISI_AUTH_KEY = "KISI_AUTH_OBJECT"
	}
}
