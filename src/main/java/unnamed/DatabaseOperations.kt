package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Room's DBUtil.performSuspending for the app's DAO statements. */
object DatabaseOperations {
    /**
     * Runs [block] on the IO dispatcher, inside a transaction when [inTransaction]. One connection
     * serves readers and writers here, so [isReadOnly] selects nothing.
     */
    @JvmStatic
    suspend fun <R> perform(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: DaoLambda<R>): R =
        withContext(Dispatchers.IO) {
            // Wraps the statement in a SuspendBlock so incidentSyncTaskCleanup runs it in a
            // transaction; the connection argument is ignored.
            if (inTransaction) {
                @Suppress("UNCHECKED_CAST")
                incidentSyncTaskCleanup(db, object : SuspendBlock {
                    override suspend fun run(connection: Any?): Any? = block.run(db)
                }) as R
            } else {
                // Without a transaction, the statement runs directly on the IO thread.
                block.run(db)
            }
        }
}
