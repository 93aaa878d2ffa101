package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** The collector of a flow (kotlinx FlowCollector). */
typealias ValueCollector = FlowCollector<Any?>

/** emit with the continuation passed by hand. */
fun ValueCollector.emit(value: Any?, continuation: TaskContinuation): Any? =
    CoroutineHelpers.callSuspend(continuation) { emit(value) }
