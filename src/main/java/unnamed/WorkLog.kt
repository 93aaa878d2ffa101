package unnamed

import android.util.Log

/** The work scheduler's logger (androidx.work's Logger); messages go to android.util.Log. */
class WorkLog private constructor() {
    fun error(tag: String, message: String, t: Throwable) {
        Log.e(tag, message, t)
    }

    companion object {
        /**
         * One shared logger; get() always returns this instance.
         */
        private val logger = WorkLog()

        @JvmStatic
        fun get(): WorkLog = logger
    }
}
