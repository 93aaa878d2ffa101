package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

/** Reads the stored data and its version; on corruption the current data is written back. */
suspend fun readDataWithRecovery(store: IncidentStore, dataRef: Ref.ObjectRef<Any?>, versionRef: Ref.IntRef) {
    try {
        dataRef.element = store.readData()
        versionRef.element = store.versionCounter().currentVersion()
    } catch (corruption: DataCorruptionException) {
        // readData threw before assigning, so dataRef still holds its earlier value. That value is
        // written back, and the version comes from the write.
        versionRef.element = store.writeData(dataRef.element, true)
    }
}

/** Applies [transform] to the current data and writes the result when it changed. */
suspend fun updateDataStore(store: IncidentStore, context: CoroutineContext, transform: suspend (Any?) -> Any?): Any? {
    val stored = IncidentStore.readState(store, true)
    val transformed = withContext(context) { transform(stored.value) }
    val currentValue = stored.value
    // The hash is compared with the one taken at read time. A change means transform mutated the
    // stored object in place.
    val currentHash = if (currentValue != null) currentValue.hashCode() else 0
    if (currentHash != stored.valueHash) {
        throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
    }
    // An equal result skips the write.
    if (stored.value == transformed) {
        return transformed
    }
    store.writeData(transformed, true)
    return transformed
}
