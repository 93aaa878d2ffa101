/*
 * Creates a ChangedKeysCollector, sets its five fields from the arguments in a single call and
 * returns it.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** A ChangedKeysCollector with its parts given at once. */
@Suppress("FunctionName")
fun ChangeCollector(
    snapshot: CollectorState, emitAll: Boolean, collector: FlowCollector<Set<String>>, keys: Array<String>, indices: IntArray,
) = ChangedKeysCollector().also {
    it.snapshot = snapshot
    it.emitAll = emitAll
    it.collector = collector
    it.keys = keys
    it.indices = indices
}
