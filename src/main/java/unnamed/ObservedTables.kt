package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * How many observers each table has (Room's ObservedTableStates). pending: the counts changed
 * since the triggers were last synced; flag: sync even so (the database was reopened).
 */
class ObservedTables(size: Int) {
    @JvmField val lock = ReentrantLock()
    @JvmField val counts = LongArray(size)
    @JvmField var pending = false
    @JvmField var flag = false
    private val tracked = BooleanArray(size)

    /** What each table's triggers need now, or null when nothing changed. */
    fun stepsToSync(): Array<StepKind>? = lock.withLock {
        // Both flags are cleared under the lock, so a single sync consumes the pending changes.
        if (!pending && !flag) return null
        pending = false
        flag = false
        Array(counts.size) { i ->
            val observed = counts[i] > 0
            // Only a change between observed and unobserved makes a step. A count going from 3 to
            // 4 gives NO_OP, 1 to 0 gives REMOVE, and 0 to 2 gives ADD.
            if (observed == tracked[i]) StepKind.NO_OP
            else { tracked[i] = observed; if (observed) StepKind.ADD else StepKind.REMOVE }
        }
    }
}
