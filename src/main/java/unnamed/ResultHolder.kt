package unnamed

import kotlin.coroutines.Continuation

/** The continuation a result is handed to. */
typealias ResultHolder = Continuation<Any?>
