package unnamed

/** Runs blocks in transactions on a connection. */
interface ErrorLog {
    /** True when a transaction is already open. */
    fun check(): Boolean

    /** Runs block in a new transaction of the given kind and returns its result. */
    suspend fun load(policy: ExecPolicy, block: suspend (LocationKey?) -> Any?): Any?
}
