package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Fetches the server's status with the client. */
class StatusFetchBlock(private val client: ApiClient, completion: Continuation<*>?) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope goes unused; the call suspends in whatever context invokes the block.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = client.fetchServerStatus()
}
