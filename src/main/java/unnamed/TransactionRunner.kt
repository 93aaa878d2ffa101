package unnamed

/** A block run on a database connection (the raw connection is its argument). */
interface TransactionRunner {
    /**
     * connection may be null; SuspendBlock.invoke passes none.
     */
    suspend fun run(connection: Any?): Any?
}
