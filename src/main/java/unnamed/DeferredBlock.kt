/*
 * Builds a framework SQLiteOpenHelper whose create and upgrade hooks wrap the raw database and
 * pass it to the owner's callback; any other variant throws.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * Variant 1: the lazy initializer of a [FrameworkOpenHelper]; it builds the framework helper
 * from the owner's fields, in the no-backup directory when the owner asks for it.
 */
class DeferredBlock(@JvmField val variant: Int) : () -> SQLiteOpenHelper {
    lateinit var owner: FrameworkOpenHelper

    override fun invoke(): SQLiteOpenHelper {
        when (variant) {
            1 -> {
                val helper = owner
                val name = helper.name
                // A null name gives an in-memory database, so the no-backup path is built only for
                // a named file.
                val path = if (name != null && helper.useNoBackupDirectory) {
                    File(helper.context.noBackupFilesDir, name).absolutePath
                } else {
                    name
                }
                val callback = helper.callback
                // The callback's version drives the framework; for example, stored version 1 and
                // version 2 here makes it call onUpgrade(db, 1, 2).
                return object : SQLiteOpenHelper(helper.context, path, null, callback.version) {
                    override fun onCreate(db: SQLiteDatabase) {
                        callback.onCreate(SupportSQLiteDatabase(db))
                    }

                    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                        callback.onUpgrade(SupportSQLiteDatabase(db), oldVersion, newVersion)
                    }
                }
            }
            else -> throw IllegalArgumentException("Unknown DeferredBlock variant $variant")
        }
    }
}
