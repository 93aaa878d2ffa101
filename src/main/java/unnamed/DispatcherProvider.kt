package unnamed

import kotlinx.coroutines.Dispatchers

/** kotlinx Dispatchers.IO under the project's name. */
object DispatcherProvider {
    /**
     * The same dispatcher object as CoroutineDispatchers.io.
     */
    @JvmField val IO = Dispatchers.IO
}
