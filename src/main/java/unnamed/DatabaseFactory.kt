package unnamed

import android.content.Context

/** Entry point for building a database. */
object DatabaseFactory {
    /**
     * Only records the arguments; nothing is opened until build and first use.
     */
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String): DatabaseBuilder<T> =
        DatabaseBuilder(context, klass, name)
}
