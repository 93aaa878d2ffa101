package unnamed

import android.util.Log

/** The work scheduler's logger (WorkManager's Logger.get()): debug lines go to the Android log. */
object LogManager {
    /**
     * This returns the single instance, so callers write LogManager.get().debug(...) as they would
     * with the library's logger.
     */
    fun get(): LogManager = this

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
