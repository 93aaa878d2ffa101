package unnamed

/** Opens a database on first use, creating or migrating it. */
interface OpenHelper {
    /**
     * Access may create or migrate the schema through the configured callback.
     */
    val writableDatabase: SupportSQLiteDatabase

    fun close()
}
