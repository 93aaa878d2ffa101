package unnamed

suspend fun databaseSyncCoroutine(
    database: RoomDatabase,
    inTransaction: Boolean,
    isReadOnly: Boolean,
    block: SuspendBlock,
): Any? {
    // The block runs in a transaction only when inTransaction is set, and then only when the
    // database is out of compatibility mode or not yet open.
    val useTransaction = (!database.inCompatibilityMode() || !database.isOpen()) && inTransaction
    val task = ConnectionCoroutine(useTransaction, isReadOnly, database, null, block, 0)
    return database.useConnection(isReadOnly, task)
}

suspend fun databaseSyncCoroutineVariant(
    database: RoomDatabase,
    isReadOnly: Boolean,
    inTransaction: Boolean,
    block: SuspendBlock,
): Any? {
    // Arguments go in swapped order from the first variant, and the connection mode follows
    // isReadOnly.
    val task = ConnectionCoroutine(inTransaction, isReadOnly, database, null, block, 1)
    return database.useConnection(isReadOnly, task)
}
