package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/** A channel flow's block (kotlinx channelFlow { }): it produces the flow's values into a producer. */
class ProducerSource(private val block: suspend (BroadcastSender) -> Unit) {
    fun produceInto(producer: BroadcastSender, continuation: TaskContinuation): Any? =
        CoroutineHelpers.callSuspend(continuation) { block(producer) }

    /**
     * channelFlow is cold, so each collection runs the block again with a new producer.
     */
    @Suppress("UNCHECKED_CAST")
    fun asFlow(): Flow<Any?> = channelFlow(SuspendLambdaTask(null, this, null, 1) as suspend BroadcastSender.() -> Unit)
}
