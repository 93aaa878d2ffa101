package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app's work scheduler (WorkManager's part, in process). It keeps one unfinished work per
 * unique name (a name already in use drops new requests), runs a work's worker once its network
 * constraint holds, stops it when that network goes, and runs a work whose worker asked for a
 * retry again after its backoff. Enqueues, runs and outcomes take turns on one serial executor,
 * so the state below needs no lock.
 */
class WorkScheduler private constructor(@JvmField val context: Context) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    @JvmField
    val taskExecutor = SerialExecutor(2).apply {
        tasks = java.util.ArrayDeque<Runnable>()
        lock = Any()
        delegate = Executors.newCachedThreadPool()
    }
    private val scope = CoroutineScope(SupervisorJob() + CoroutineHelpers.asDispatcher(taskExecutor))
    private val handler = Handler(Looper.getMainLooper())
    private val unique = HashMap<String, List<WorkSpec>>()
    private val trackers = HashMap<WorkSpec, ConnectivityManager.NetworkCallback>()
    private val waiting = HashSet<WorkSpec>()
    private val running = HashMap<WorkSpec, WorkerWrapper>()

    /** Enqueues the works under [name] unless a work of that name is unfinished. */
    fun enqueueUnique(name: String, requests: List<WorkSpec>) {
        if (unique.containsKey(name)) {
            return
        }
        unique[name] = requests
        for (spec in requests) {
            val tracker = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = taskExecutor.execute { tryStart(spec) }

                override fun onLost(network: Network) = taskExecutor.execute {
                    if (!constraintsMet(spec)) running[spec]?.interrupt(STOP_REASON_CONNECTIVITY)
                }
            }
            trackers[spec] = tracker
            val request = spec.constraints.networkRequest.request
                ?: NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            connectivity.registerNetworkCallback(request, tracker)
            waiting.add(spec)
            tryStart(spec)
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
                handler.postDelayed({ taskExecutor.execute { waiting.add(spec); tryStart(spec) } }, spec.backoffDelayMillis())
                return true
            }
            is InterruptedOutcome -> {
                Log.i(WorkerWrapperLog.TAG, "Work stopped (reason ${outcome.stopReason}); waiting for its constraints")
                waiting.add(spec)
                tryStart(spec)
                return true
            }
            is FailedOutcome -> {}
        }
        trackers.remove(spec)?.let(connectivity::unregisterNetworkCallback)
        unique.values.removeIf { specs -> specs.none(trackers::containsKey) }
        return false
    }

    private fun tryStart(spec: WorkSpec) {
        if (spec in waiting && constraintsMet(spec)) {
            waiting.remove(spec)
            val wrapper = WorkerWrapper(this, spec)
            running[spec] = wrapper
            scope.launch { workerWrapperVariantOne(wrapper) }
        }
    }

    @Suppress("DEPRECATION")
    private fun constraintsMet(spec: WorkSpec): Boolean = when (spec.constraints.requiredNetworkType) {
        NetworkType.CONNECTED -> connectivity.activeNetworkInfo?.isConnected == true
    }

    companion object {
        /** The stop reason of a work whose network constraint no longer holds. */
        const val STOP_REASON_CONNECTIVITY = 7

        @Volatile
        @JvmField
        var instance: WorkScheduler? = null

        @JvmStatic
        fun getInstance(context: Context): WorkScheduler = instance ?: synchronized(this) {
            instance ?: WorkScheduler(context.applicationContext).also { instance = it }
        }
    }
}
