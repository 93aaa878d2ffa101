package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.ensureActive

/** kotlin/kotlinx calls for code that passes its continuation by hand. */
object KotlinHelpers {
    /** Suspends until the producer closes, then runs removal (kotlinx awaitClose). */
    fun awaitClose(producer: BroadcastSender, removal: Runnable, continuation: Continuation<Any?>): Any? =
        CoroutineHelpers.callSuspend(continuation) { producer.awaitClose { removal.run() } }

    /**
     * Two nulls are equal; otherwise first.equals decides.
     */
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    fun throwUninitialized(propertyName: String) = RuntimeHelpers.throwUninitialized(propertyName)

    /**
     * A delay of zero or less returns at once.
     */
    fun delay(millis: Long, continuation: Continuation<Any?>): Any? =
        CoroutineHelpers.callSuspend(continuation) { kotlinx.coroutines.delay(millis) }

    /**
     * Throws CancellationException when the context's job is no longer active.
     */
    fun ensureActive(context: CoroutineContext) = context.ensureActive()
}
