package unnamed

import android.content.Context
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * One run of a work (androidx.work's WorkerWrapper): [runWorker] runs the worker, [workerJob] is
 * the job the run happens in, [scheduler] is the scheduler that records the outcome.
 */
class WorkerWrapper(@JvmField val scheduler: WorkScheduler, @JvmField val spec: WorkSpec) {
    @JvmField
    val workerJob: CompletableJob = Job()

    /** Stops the run: its coroutine is cancelled with a WorkerStopException carrying [reason]. */
    fun interrupt(reason: Int) {
        // The run's coroutine is cancelled with this exception, which carries reason.
        workerJob.completeExceptionally(WorkerStopException(reason))
    }

    companion object {
        /** Counts the attempt, creates the worker with the work's input and runs it. */
        @JvmStatic
        suspend fun runWorker(wrapper: WorkerWrapper): Any? {
            val spec = wrapper.spec
            // Counted before the worker runs, so the backoff after this attempt uses the new
            // count.
            spec.runAttemptCount++
            val worker = spec.workerClass.getConstructor(Context::class.java, WorkData::class.java)
                .newInstance(wrapper.scheduler.context, spec.input)
            // doWork returning false asks for a retry.
            return WorkerOutcome.Finished(!worker.doWork())
        }
    }
}
