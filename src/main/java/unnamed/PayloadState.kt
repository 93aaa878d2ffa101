package unnamed

/** A connection's transactor (Room's Transactor): the same thing as ErrorLog under other member names. */
typealias PayloadState = ErrorLog

/**
 * This is true while the connection is inside a transaction, as check reports.
 */
fun PayloadState.inTransaction(): Boolean = check()

suspend fun PayloadState.withTransaction(policy: ExecPolicy, block: EditBlock): Any? = load(policy, block)
