package unnamed

import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/** Works to enqueue under one unique name (androidx.work's WorkContinuation). */
class WorkContinuation(
    private val scheduler: WorkScheduler,
    private val uniqueName: String,
    private val requests: List<WorkSpec>,
) {
    /** An enqueue in progress; [future] completes when it is done, or fails with its error. */
    class Operation(@JvmField val future: Future<*>)

    fun enqueue(): Operation {
        /**
         * Runs on the scheduler's serial executor, after any task already queued there.
         */
        val task = FutureTask { scheduler.enqueueUnique(uniqueName, requests) }
        scheduler.taskExecutor.execute(task)
        /**
         * get() on the future rethrows an enqueue failure as ExecutionException.
         */
        return Operation(task)
    }
}
