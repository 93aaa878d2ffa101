package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.sync.withLock

/** Preferences on a store (DataStore's Java wrapper): edit runs a block on a mutable copy and saves it. */
class PreferenceStoreWrapper(@JvmField val delegate: IncidentStore) {
    /**
     * Starts false on every thread. Each thread reads only its own value, so setting it marks an
     * edit in progress on that thread alone.
     */
    @JvmField val editInProgress: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

    /** Edits the stored preferences (a Map); returns them as saved. */
    @Suppress("UNCHECKED_CAST")
    suspend fun edit(block: SuspendBlock): Any? = (SuspendLambdaTask(this, block, null, 6) as suspend (Any?) -> Any?)(null)
}

/** The store's update (DataStore updateData) with the continuation passed by hand. */
fun IncidentStore.update(transform: suspend (Any?) -> Any?, continuation: TaskContinuation): Any? =
    CoroutineHelpers.callSuspend(continuation) { writeLock.withLock { updateDataStore(this, EmptyCoroutineContext, transform) } }
