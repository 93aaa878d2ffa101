package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** kotlinx withContext for code that passes its continuation by hand, and the last server status fetched. */
object CoroutineUtils {
    @JvmField var latestStatus: StatusSnapshot? = null

    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: Any, continuation: TaskContinuation): Any? =
        CoroutineHelpers.callSuspend(continuation) {
            // block is cast to a suspend scope lambda; its result comes back directly or through
            // continuation.
            kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?)
        }
}
