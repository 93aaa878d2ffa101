package unnamed

import kotlin.coroutines.Continuation

/** A preference edit as an update (DataStore edit { }): the block edits a mutable copy, which becomes the new data. */
class EditTransform(private val block: SuspendBlock, completion: Continuation<*>?) : suspend (Any?) -> Any? {
    /**
     * The block edits a new HashMap, and null data starts it empty.
     */
    override suspend fun invoke(data: Any?): Any? =
        HashMap((data as Map<*, *>?).orEmpty()).also { block.run(it) }
}
