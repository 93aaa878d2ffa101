package unnamed

import kotlinx.coroutines.channels.ProducerScope

/** The sending side of a callbackFlow (kotlinx ProducerScope). */
typealias BroadcastSender = ProducerScope<Any?>
