package unnamed

import android.content.SharedPreferences

/** The part of the shared preferences a migration may read (DataStore's SharedPreferencesView). */
class PrefsView(private val prefs: SharedPreferences, private val keys: Set<String>?) {
    /** The migrated keys and their values (all of them when every key migrates). */
    fun getAll(): Map<String, Any?> = prefs.all.filterKeys { keys == null || it in keys }

    fun getString(key: String, default: String?): String? = checkKey(key).let { prefs.getString(key, default) }

    /**
     * A key outside the set throws IllegalArgumentException before any read; a null set lets every
     * key through.
     */
    private fun checkKey(key: String) = require(keys == null || key in keys) { "Can't access key outside migration: $key" }
}
