package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow operator that hands its collector on to the upstream flow (kotlinx ChannelFlowOperatorImpl). */
class ForwardingFlow(@JvmField val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Each collect builds a fresh SuspendLambdaTask with this flow and variant 2, then invokes it
     * with the collector.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) =
        (SuspendLambdaTask(null, this, null, 2) as suspend FlowCollector<Any?>.() -> Unit)(collector)
}

/** collect with the continuation passed by hand. */
fun Flow<Any?>.collect(collector: ValueCollector, continuation: TaskContinuation): Any? =
    CoroutineHelpers.callSuspend(continuation) { collect(collector) }
