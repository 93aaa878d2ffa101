package unnamed

import kotlin.coroutines.Continuation

/** A coroutine continuation (kotlin's Continuation). */
typealias TaskContinuation = Continuation<Any?>
