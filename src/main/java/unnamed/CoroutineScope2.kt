package unnamed

import kotlinx.coroutines.CoroutineScope

/** A coroutine scope. */
typealias CoroutineScope2 = CoroutineScope
