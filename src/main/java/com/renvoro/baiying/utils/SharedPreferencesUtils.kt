/*
 * Wraps one SharedPreferences file for typed reads and writes, and adds an environment suffix to
 * every key so that test and production values stay apart. init must run before any other call,
 * because sharedPreferences is lateinit and throws until it is set. Writes use apply, so the
 * in-memory value changes at once and the write to disk is queued.
 */
package com.renvoro.baiying.utils

import android.content.Context
import android.content.SharedPreferences
import com.renvoro.baiying.BCEnvironment
import com.renvoro.baiying.currentEnvironment

object SharedPreferencesUtils {
    /**
     * The file name and the flutter. key prefix follow the layout of Flutter's shared_preferences
     * plugin, so the Flutter side can read these values only through the same suffixed keys.
     */
    const val KEY_PHONE: String = "flutter.phone"

    const val KEY_FIRST_LAUNCH: String = "flutter.firstLaunch"

    const val KEY_TOKEN: String = "flutter.token"
    const val KEY_RECENTLY_LEAVE_APP_TS: String = "flutter.recentlyLeaveAppTimeStamp"
    const val KEY_RECENTLY_SESSION_URL: String = "flutter.recentlySessionUrl"
    private const val KEY_SHARED_PREFERENCES = "FlutterSharedPreferences"

    private lateinit var sharedPreferences: SharedPreferences

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
    }

    private fun getSuffixedKey(key: String): String {
        // For example, KEY_TOKEN becomes flutter.token.test in the TEST environment and
        // flutter.token.prod in every other environment.
        val suffix = if (currentEnvironment == BCEnvironment.TEST) ".test" else ".prod"
        return key + suffix
    }

    // String
    fun putString(key: String, value: String) {
        sharedPreferences.edit().putString(getSuffixedKey(key), value).apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        // The platform getString can return null, so the elvis operator falls back to
        // defaultValue.
        return sharedPreferences.getString(getSuffixedKey(key), defaultValue) ?: defaultValue
    }

    // Boolean
    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(getSuffixedKey(key), value).apply()
    }

    /**
     * The typed getters throw ClassCastException when the value stored under the key has a
     * different type.
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(getSuffixedKey(key), defaultValue)
    }

    // Int
    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(getSuffixedKey(key), value).apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return sharedPreferences.getInt(getSuffixedKey(key), defaultValue)
    }

    // Long
    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(getSuffixedKey(key), value).apply()
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return sharedPreferences.getLong(getSuffixedKey(key), defaultValue)
    }

    // Float
    fun putFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(getSuffixedKey(key), value).apply()
    }

    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return sharedPreferences.getFloat(getSuffixedKey(key), defaultValue)
    }

    // 删除指定键
    fun remove(key: String) {
        sharedPreferences.edit().remove(getSuffixedKey(key)).apply()
    }

    /**
     * Checks only the current environment's suffixed key, so a value stored under the other suffix
     * is not found.
     */
    fun contains(key: String): Boolean {
        return sharedPreferences.contains(getSuffixedKey(key))
    }
}
