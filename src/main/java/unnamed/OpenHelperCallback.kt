package unnamed

/** Creates the schema of a new database or migrates an older one up to [version]. */
abstract class OpenHelperCallback(@JvmField val version: Int) {
    /**
     * This runs only for a database that has no schema yet; onUpgrade handles existing ones.
     */
    abstract fun onCreate(db: SupportSQLiteDatabase)

    abstract fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int)
}
