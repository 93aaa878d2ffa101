package unnamed

suspend fun roomTransactionCoroutine(
    source: WorkFlow,
    database: RoomDatabase,
    forceRefresh: Boolean,
    transactional: Boolean,
    block: SuspendBlock,
): Any? {
    // Every item the source emits starts a separate database sync with the same arguments.
    return collectFlow(source) { databaseSyncCoroutine(database, forceRefresh, transactional, block) }
}
