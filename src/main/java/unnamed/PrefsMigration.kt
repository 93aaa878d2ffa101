package unnamed

import android.content.SharedPreferences

/**
 * Moves keys from shared preferences into a store (DataStore's SharedPreferencesMigration): it runs
 * while any of keysToMigrate (any key at all when null) is still there, and cleanUp removes them.
 */
class PrefsMigration<T>(
    @JvmField val sharedPrefs: SharedPreferences,
    @JvmField val keysToMigrate: Set<String>?,
    private val migration: suspend (PrefsView, T) -> T,
) {
    suspend fun shouldMigrate(data: T): Boolean =
        keysToMigrate?.any { sharedPrefs.contains(it) } ?: sharedPrefs.all.isNotEmpty()

    suspend fun migrate(view: PrefsView, data: T): T = migration(view, data)

    suspend fun cleanUp() {
        val edit = sharedPrefs.edit()
        // With a null key set the whole file is cleared, not only the migrated keys.
        if (keysToMigrate == null) edit.clear() else keysToMigrate.forEach { edit.remove(it) }
        // commit writes synchronously and reports the outcome; a failed delete throws
        // IllegalStateException instead of leaving the keys behind quietly.
        check(edit.commit()) { "Unable to delete migrated keys from SharedPreferences." }
    }
}
