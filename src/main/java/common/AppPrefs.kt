/*
 * Thin static wrappers over one private SharedPreferences file, "app.prefs". Every write uses
 * apply(), so the value is visible in memory at once and reaches disk in the background.
 */
package common

import android.content.Context
import android.content.SharedPreferences
import app.core.AppHolder

/**
 * The app's preferences; init() must run once AppHolder holds the application.
 */
object AppPrefs {
    /**
     * Any call before init() throws, because this property is still unset.
     */
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init() {
        prefs = AppHolder.application.getSharedPreferences("app.prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)

    @JvmStatic
    fun remove(key: String) = prefs.edit().remove(key).apply()

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    /**
     * Putting a null value removes the key, so contains() then returns false.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * If the key holds a value of another type, the getter throws ClassCastException instead of
     * returning the default.
     */
    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
