package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** Marks a coroutine context as inside a database transaction run on dispatcher (Room's TransactionElement). */
class DispatcherElement(@JvmField val dispatcher: ContinuationInterceptor) : CoroutineContext.Element {
    /**
     * Every instance shares Key, so a context holds at most one, and adding another replaces it.
     */
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<DispatcherElement>
}
