package unnamed

import android.content.Context
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * One run of a work (androidx.work's WorkerWrapper, R8 names): [a] runs the worker, [l] is the job
 * the run happens in, [g] is the scheduler that records the outcome.
 */
class WorkerWrapper(@JvmField val g: WorkScheduler, @JvmField val spec: WorkSpec) {
    @JvmField
    val l: CompletableJob = Job()

    /** Stops the run: its coroutine is cancelled with a WorkerStopException carrying [reason]. */
    fun interrupt(reason: Int) {
        l.completeExceptionally(WorkerStopException(reason))
    }

    companion object {
        /** Counts the attempt, creates the worker with the work's input and runs it. */
        @JvmStatic
        suspend fun a(wrapper: WorkerWrapper): Any? {
            val spec = wrapper.spec
            spec.runAttemptCount++
            val worker = spec.workerClass.getConstructor(Context::class.java, WorkData::class.java)
                .newInstance(wrapper.g.context, spec.input)
            return WorkerOutcome.Finished(!worker.doWork())
        }
    }
}
