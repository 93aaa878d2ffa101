package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ChangedKeysCollector : FlowCollector<IntArray> {
    lateinit var snapshot: ValueHolder
    var emitAll: Boolean = false
    lateinit var collector: FlowCollector<Set<String>>
    lateinit var keys: Array<String>
    lateinit var indices: IntArray

    // Emits the keys whose versions differ from the previous snapshot; the
    // first snapshot emits all keys only if emitAll is set.
    override suspend fun emit(value: IntArray) {
        val changed = arrayListOf<String>()
        if (snapshot.value == null) {
            if (emitAll) collector.emit(keys.toSet())
        } else {
            // indices[i] is the position of keys[i] in each version array, so both snapshots must
            // cover every index.
            val old = checkNotNull(snapshot.value) as IntArray
            for ((i, key) in keys.withIndex()) {
                val index = indices[i]
                if (old[index] != value[index]) changed.add(key)
            }
            if (changed.isNotEmpty()) collector.emit(changed.toSet())
        }
        // This is stored even when nothing changed, so the next call compares against the latest
        // versions.
        snapshot.value = value
    }
}
