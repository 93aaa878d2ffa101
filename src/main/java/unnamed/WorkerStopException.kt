package unnamed

import java.util.concurrent.CancellationException

/** Cancels a running worker that was stopped for [stopReason] (androidx.work's WorkerStoppedException). */
class WorkerStopException(@JvmField val stopReason: Int) : CancellationException("Worker stopped, reason $stopReason")
