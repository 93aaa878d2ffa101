package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A version per tracked table, raised when the table changed; collectors see every new set of versions. */
class ChangeNotifier(size: Int) {
    private val versions = MutableStateFlow(IntArray(size))

    fun notifyChanged(ids: Set<Int>) {
        // A new array is needed because the flow compares arrays by reference. Changing the
        // current one in place would emit nothing.
        val next = versions.value.copyOf()
        // Every id must be in 0 until size, or this throws. With size 3 and ids {0, 2}, [0,0,0]
        // becomes [1,0,1].
        ids.forEach { next[it]++ }
        // Even an empty ids set emits, since the copy is a new array.
        versions.value = next
    }

    /** Hands the current versions and every later change to collector; returns only by cancellation. */
    suspend fun sendPaths(collector: FlowCollector<IntArray>): Nothing = versions.collect(collector)
}
