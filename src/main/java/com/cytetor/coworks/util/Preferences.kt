package com.cytetor.coworks.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the app's preference classes: each property is backed by one key of a shared
 * preferences file, read and written on every access. init must run before the first access.
 */
abstract class Preferences {

    companion object {
        private const val FILE_NAME = "coworks_preferences"
        private lateinit var preferences: SharedPreferences

        @JvmStatic
        fun init(context: Context) {
            preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    fun stringPref(key: String, default: String? = null): ReadWriteProperty<Any, String?> =
        object : ReadWriteProperty<Any, String?> {
            override fun getValue(thisRef: Any, property: KProperty<*>): String? = preferences.getString(key, default)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) =
                preferences.edit().putString(key, value).apply()
        }

    fun booleanPref(key: String, default: Boolean): ReadWriteProperty<Any, Boolean> =
        object : ReadWriteProperty<Any, Boolean> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = preferences.getBoolean(key, default)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
                preferences.edit().putBoolean(key, value).apply()
        }

    /** With no key, the property's own name is the key. */
    fun intPref(key: String? = null, default: Int = 0): ReadWriteProperty<Any, Int> =
        object : ReadWriteProperty<Any, Int> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Int =
                preferences.getInt(key ?: property.name, default)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) =
                preferences.edit().putInt(key ?: property.name, value).apply()
        }
}
