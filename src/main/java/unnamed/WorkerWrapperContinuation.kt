/*
 * Runs a worker inside the wrapper's job context and turns its result or failure into an outcome.
 * That outcome is then handed to the scheduler's runInTransaction through a TransactionCallback.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/** Runs the wrapped worker. */
suspend fun runWorker(workerWrapper: WorkerWrapper): Any? {
    return WorkerWrapper.runWorker(workerWrapper)
}

/** Runs the worker in the wrapper's context and records the outcome in a transaction. */
suspend fun runWorkerAndRecord(workerWrapper: WorkerWrapper): Any? {
    val outcome: WorkerOutcome = try {
        val awaitedState = withContext(workerWrapper.workerJob) { runWorker(workerWrapper) }
        awaitedState as WorkerOutcome
    } catch (workerEx: WorkerStopException) {
        InterruptedOutcome(workerEx.stopReason)
    } catch (cancellation: CancellationException) {
        FailedOutcome()
    } catch (outer: Throwable) {
        WorkLog.get().error(WorkerWrapperLog.TAG, "Unexpected error in WorkerWrapper", outer)
        FailedOutcome()
    }
    val scheduler = workerWrapper.scheduler
    val callback = TransactionCallback(1)
    callback.state = outcome
    callback.wrapper = workerWrapper
    return scheduler.runInTransaction(callback)
}
