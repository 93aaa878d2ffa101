package unnamed

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * With receiveAsFlow, several collectors share the channel, and each element goes to only one of
 * them.
 */
object CoroutineSupport {
    /** The channel's elements as a flow (kotlinx receiveAsFlow). */
    fun <T> toFlow(channel: ReceiveChannel<T>): Flow<T> = channel.receiveAsFlow()
}
