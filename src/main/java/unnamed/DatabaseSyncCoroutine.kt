package unnamed

suspend fun databaseSyncCoroutine(
    database: RoomDatabase,
    forceRefresh: Boolean,
    transactional: Boolean,
    block: SuspendBlock,
): Any? {
    // The connection is flagged for opening only on a forced refresh, and then only when the
    // database is out of compatibility mode or not yet open.
    val openDatabase = (!database.inCompatibilityMode() || !database.isOpen()) && forceRefresh
    val task = ConnectionCoroutine(openDatabase, transactional, database, null, block, 0)
    return database.useConnection(transactional, task)
}

suspend fun databaseSyncCoroutineVariant(
    database: RoomDatabase,
    forceRefresh: Boolean,
    transactional: Boolean,
    block: SuspendBlock,
): Any? {
    // Arguments go in swapped order from the first variant, and the connection mode follows
    // forceRefresh.
    val task = ConnectionCoroutine(transactional, forceRefresh, database, null, block, 1)
    return database.useConnection(forceRefresh, task)
}
