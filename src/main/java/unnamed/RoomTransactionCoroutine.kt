/*
 * Runs databaseSyncCoroutine inside collectFlow over source and passes both flags through
 * unchanged.
 */
package unnamed

suspend fun roomTransactionCoroutine(
    source: WorkFlow,
    database: RoomDatabase,
    inTransaction: Boolean,
    isReadOnly: Boolean,
    block: SuspendBlock,
): Any? {
    return collectFlow(source) { databaseSyncCoroutine(database, inTransaction, isReadOnly, block) }
}
