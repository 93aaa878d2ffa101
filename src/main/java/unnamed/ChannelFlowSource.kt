package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/** A buffered flow (kotlinx ChannelFlow): the upstream runs in its own coroutine, sending into a channel. */
class ChannelFlowSource(private val upstream: Flow<Any?>) {
    /**
     * Every collection of the returned flow starts the producer again and collects upstream anew.
     */
    @Suppress("UNCHECKED_CAST")
    fun asFlow(): Flow<Any?> = channelFlow(SuspendLambdaTask(null, this, null, 5) as suspend ProducerScopeHandle.() -> Unit)

    /**
     * send suspends while the channel's buffer is full, so the upstream waits for the downstream.
     */
    companion object {
        /** Sends every upstream value into the producer (ChannelFlow.collectTo). */
        fun collectToProducer(source: ChannelFlowSource, producer: ProducerScopeHandle, continuation: TaskContinuation): Any? =
            CoroutineHelpers.callSuspend(continuation) { source.upstream.collect { producer.send(it) } }
    }
}
