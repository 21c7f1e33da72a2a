/*
 * Every instance opens the same private preferences file, so values written through one MyData are
 * read by any other. Each put commits with apply(): the in-memory value changes at once, and the
 * disk write happens in the background.
 */
package com.dorvavan.tzuchimedicalapp.utils

import android.content.Context
import org.json.JSONObject

/** The app's key-value store (SharedPreferences): screens hand their data on through it. */
class MyData(context: Context) {
    private val pref = context.getSharedPreferences("MyData", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = pref.getString(key, default) ?: default

    /**
     * A null value removes the key, as SharedPreferences.Editor does for putString with null.
     */
    fun putString(key: String, value: String?) = pref.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = pref.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = pref.edit().putBoolean(key, value).apply()

    fun getInt(key: String, default: Int): Int = pref.getInt(key, default)

    fun putInt(key: String, value: Int) = pref.edit().putInt(key, value).apply()

    fun remove(key: String) = pref.edit().remove(key).apply()

    /** Copies the value stored under dataKey (or default) into the JSON field jsonKey. */
    @JvmOverloads
    fun putStringToJSONObject(json: JSONObject, jsonKey: String, dataKey: String, default: String = "") {
        json.put(jsonKey, getString(dataKey, default))
    }

    /** Stores the JSON field jsonKey (or default, when it is missing) under dataKey. */
    @JvmOverloads
    fun putStringFromJSONObject(json: JSONObject, jsonKey: String, dataKey: String, default: String = "") {
        // optString turns a non-string field into its text, so a numeric 1 is stored as "1".
        putString(dataKey, json.optString(jsonKey, default))
    }
}
