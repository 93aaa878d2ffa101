package unnamed

import kotlinx.coroutines.channels.ProducerScope

/** The producer a channel flow sends into (kotlinx ProducerScope). */
typealias ProducerScopeHandle = ProducerScope<Any?>
