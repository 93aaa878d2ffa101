package unnamed

import kotlin.coroutines.Continuation

/** The connection block of variants 0 and 1: a TransactionContext (its continuation slot stays empty). */
@Suppress("FunctionName")
fun ConnectionCoroutine(
    cacheOnly: Boolean, deferred: Boolean, source: RoomDatabase, completion: Continuation<*>?, block: SuspendBlock, variant: Int,
) = TransactionContext(cacheOnly, deferred, source, block, variant)
