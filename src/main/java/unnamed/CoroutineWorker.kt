package unnamed

import android.content.Context

/** A worker that WorkScheduler creates with the app context and the work's input, and runs. */
abstract class CoroutineWorker(@JvmField val context: Context, val inputData: WorkData) {
    /** Does the work: true when done, false to run again after the work's backoff. A throw fails the work. */
    abstract suspend fun doWork(): Boolean
}
