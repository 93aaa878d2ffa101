package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app's work scheduler (WorkManager's part, in process). It keeps one unfinished work per
 * unique name (a name already in use drops new requests), runs a work's worker once its network
 * constraint holds (ConstraintController.track()), stops it with the state's reason when that
 * network goes, and runs a work whose worker asked for a retry again after its backoff. Enqueues,
 * runs, outcomes and constraint states take turns on one serial executor, so the state below
 * needs no lock.
 */
class WorkScheduler private constructor(@JvmField val context: Context) {
    @JvmField
    val taskExecutor = SerialExecutor(2).apply {
        // Tasks run one at a time, in order, on pooled threads.
        tasks = java.util.ArrayDeque<Runnable>()
        lock = Any()
        delegate = Executors.newCachedThreadPool()
    }
    /**
     * SupervisorJob: a failing work's coroutine cancels neither the other works nor the trackers.
     */
    private val scope = CoroutineScope(SupervisorJob() + CoroutineHelpers.asDispatcher(taskExecutor))
    /**
     * Backoff delays are timed on the main looper, then hop back to the serial executor.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val unique = HashMap<String, List<WorkSpec>>()
    private val trackers = HashMap<WorkSpec, Job>()
    private val met = HashSet<WorkSpec>()
    private val waiting = HashSet<WorkSpec>()
    private val running = HashMap<WorkSpec, WorkerWrapper>()

    /** Enqueues the works under [name] unless a work of that name is unfinished. */
    fun enqueueUnique(name: String, requests: List<WorkSpec>) {
        // A name stays taken until all its works are done; new requests under it are dropped, not
        // queued.
        if (unique.containsKey(name)) {
            return
        }
        unique[name] = requests
        for (spec in requests) {
            waiting.add(spec)
            // One tracker per work; each watches the network state on its own.
            trackers[spec] = scope.launch {
                ConstraintController(context).track().collect { state ->
                    if (state is ConstraintsNotMetState) {
                        met.remove(spec)
                        // A work that isn't running is left alone; it starts once the constraint
                        // holds again.
                        running[spec]?.interrupt(state.reason)
                    } else {
                        met.add(spec)
                        // Starts only if the work is also waiting, so a repeated met state can't
                        // start a second run.
                        tryStart(spec)
                    }
                }
            }
        }
    }

    /** Outcomes are recorded on the serial executor, so the callback runs as one step. */
    fun runInTransaction(callback: TransactionCallback): Boolean = callback.call()

    /** Records how a run ended; true when the work will run again. */
    fun record(wrapper: WorkerWrapper, outcome: WorkerOutcome): Boolean {
        val spec = wrapper.spec
        running.remove(spec)
        when (outcome) {
            is WorkerOutcome.Finished -> if (outcome.retry) {
                // Rejoins waiting only after the backoff, so the constraint must hold then; a
                // first retry waits 30 s.
                handler.postDelayed({ taskExecutor.execute { waiting.add(spec); tryStart(spec) } }, spec.backoffDelayMillis())
                return true
            }
            is InterruptedOutcome -> {
                Log.i(WorkerWrapperLog.TAG, "Work stopped (reason ${outcome.stopReason}); waiting for its constraints")
                // Waits again and starts at once if the constraint still holds.
                waiting.add(spec)
                tryStart(spec)
                return true
            }
            is FailedOutcome -> {}
        }
        // Done without retry, or failed: tracking ends for this work.
        trackers.remove(spec)?.cancel()
        met.remove(spec)
        // A name is freed once none of its works still has a tracker.
        unique.values.removeIf { specs -> specs.none(trackers::containsKey) }
        return false
    }

    private fun tryStart(spec: WorkSpec) {
        if (spec in waiting && spec in met) {
            // Removed before launching, so a second call can't start a duplicate run.
            waiting.remove(spec)
            val wrapper = WorkerWrapper(this, spec)
            running[spec] = wrapper
            scope.launch { runWorkerAndRecord(wrapper) }
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: WorkScheduler? = null

        @JvmStatic
        fun getInstance(context: Context): WorkScheduler = instance ?: synchronized(this) {
            // Checked again under the lock; applicationContext keeps no activity alive.
            instance ?: WorkScheduler(context.applicationContext).also { instance = it }
        }
    }
}
