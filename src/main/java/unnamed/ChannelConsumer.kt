package unnamed

/**
 * What one channel consumer works with: it hands the channel's elements to collector in scope
 * until the shared counter of outstanding elements runs down to zero.
 */
class ChannelConsumer(
    @JvmField val activeCounter: CounterHolder,
    @JvmField val scope: CoroutineScopeHandle,
    @JvmField val collector: SuspendLambdaTask,
    @JvmField val channel: ChannelBuffer,
)
