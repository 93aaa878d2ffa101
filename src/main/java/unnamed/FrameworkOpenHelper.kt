/*
 * Wraps the writable database of a framework helper that lazyDelegate builds on first use; context
 * and lazyDelegate must be set before writableDatabase is read. A failed open can delete the file
 * and retry once.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

/** An open helper over the framework's SQLiteOpenHelper, which is built lazily on first use. */
class FrameworkOpenHelper : OpenHelper {
    lateinit var context: Context
    var name: String? = null
    lateinit var callback: OpenHelperCallback
    var useNoBackupDirectory: Boolean = false
    var allowDataLossOnRecovery: Boolean = false
    lateinit var lazyDelegate: Lazy<SQLiteOpenHelper>

    override val writableDatabase: SupportSQLiteDatabase
        get() = SupportSQLiteDatabase(open())

    private fun open(): SQLiteDatabase {
        val delegate = lazyDelegate.value
        try {
            return delegate.writableDatabase
        } catch (e: SQLiteException) {
            val fileName = delegate.databaseName
            // Recovery needs both the opt-in flag and a file name; an in-memory database, which
            // has no name, rethrows.
            if (!allowDataLossOnRecovery || fileName == null) {
                throw e
            }
            // The unreadable file is dropped and the database is created afresh.
            delegate.close()
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(fileName))
            // A second failure here is not caught and reaches the caller.
            return delegate.writableDatabase
        }
    }

    override fun close() {
        // Checking isInitialized avoids building a helper only to close it.
        if (lazyDelegate.isInitialized()) {
            lazyDelegate.value.close()
        }
    }
}
