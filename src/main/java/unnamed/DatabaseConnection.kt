package unnamed

/**
 * A connection to an open database, handed to migrations and change-tracking steps. It is also
 * its own transactor: [load] runs a block inside a transaction on this connection. The framework
 * binds a transaction to its thread, so the block must not move to another thread.
 */
class DatabaseConnection(@JvmField val database: SupportSQLiteDatabase) : ErrorLog {

    /** True while a transaction is open on this connection. */
    override fun check(): Boolean = database.inTransaction()

    override suspend fun load(policy: ExecPolicy, block: suspend (LocationKey?) -> Any?): Any? {
        database.beginTransaction(policy)
        try {
            // An exception from block skips setTransactionSuccessful, so endTransaction rolls
            // back.
            val result = block(this)
            database.setTransactionSuccessful()
            return result
        } finally {
            // Runs on success and failure alike; each beginTransaction needs exactly one
            // endTransaction.
            database.endTransaction()
        }
    }
}
