package unnamed

import java.util.Collections
import kotlin.coroutines.Continuation

/** The store's update step: runs the edit and freezes its result, so later changes can't reach the store. */
class TransformBlock(private val edit: EditTransform, completion: Continuation<*>?, @JvmField val variant: Int) :
    suspend (Any?) -> Any? {
    /**
     * Throws ClassCastException if the edit returns anything but a Map.
     */
    override suspend fun invoke(data: Any?): Any? = Collections.unmodifiableMap(edit(data) as Map<*, *>)
}
