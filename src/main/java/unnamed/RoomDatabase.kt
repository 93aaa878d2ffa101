package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Base of the app's database: a subclass declares its [version] and schema, and
 * [DatabaseFactory] builds it with the migrations that bring older files up to that version.
 */
abstract class RoomDatabase {
    lateinit var openHelper: OpenHelper
    /**
     * Keyed by start version, so when two migrations in the list share a start version, only the
     * later one is kept.
     */
    private val migrations = HashMap<Int, Migration>()
    private val changeCount = MutableStateFlow(0L)

    abstract val version: Int

    /** The tables whose changes the change tracker follows; a table's id is its position. */
    protected open val trackedTables: Array<String> get() = emptyArray()

    /** Marks the coroutines of a suspending transaction (Room's transaction thread-local). */
    val threadLocal = ThreadLocal<Any?>()

    private var open = false
    /**
     * lazy, so trackedTables is read on first use, after the subclass is built. Reading an
     * overridden property during base construction would see it unset.
     */
    private val tracker by lazy { ChangeTracker(this, LocationDao(this, *trackedTables)) }

    /** Creates every table of the current version in a new database. */
    protected abstract fun createAllTables(db: SupportSQLiteDatabase)

    /**
     * Must run before writableDatabase, a transaction or close; until then the lateinit openHelper
     * throws on access.
     */
    fun init(context: Context, name: String?, migrations: List<Migration>, factory: OpenHelperFactory) {
        for (migration in migrations) {
            this.migrations[migration.startVersion] = migration
        }
        openHelper = factory.createSession(OpenHelperConfig(context, name, Callback(), false, false))
        open = true
    }

    /** True when connections come from the SupportSQLite open helper (Room's compatibility mode). */
    fun inCompatibilityMode(): Boolean = ::openHelper.isInitialized

    fun isOpen(): Boolean = open

    fun changeTracker(): ChangeTracker = tracker

    /** Runs block with a connection to the database on the IO dispatcher (Room's useConnection). */
    suspend fun useConnection(isReadOnly: Boolean, block: suspend (Any?) -> Any?): Any? =
        withContext(Dispatchers.IO) { block(DatabaseConnection(writableDatabase)) }

    val writableDatabase: SupportSQLiteDatabase
        get() = openHelper.writableDatabase

    fun beginTransaction() {
        writableDatabase.beginTransaction(ExecPolicy.IMMEDIATE)
    }

    fun setTransactionSuccessful() {
        writableDatabase.setTransactionSuccessful()
    }

    fun endTransaction() {
        writableDatabase.endTransaction()
    }

    /**
     * Counts committed writes; observing queries run again whenever it moves. The change tracker
     * moves it too, when its triggers saw a table change.
     */
    val changes: StateFlow<Long>
        get() = changeCount

    fun markChanged() {
        // update retries under contention, so concurrent calls each add exactly one.
        changeCount.update { it + 1 }
    }

    fun close() {
        // open is cleared only after the helper closes. If close throws, isOpen still reports
        // true.
        openHelper.close()
        open = false
    }

    private inner class Callback : OpenHelperCallback(version) {
        override fun onCreate(db: SupportSQLiteDatabase) {
            createAllTables(db)
        }

        /**
         * Runs the migrations from oldVersion step by step. The whole path is found first, so a
         * missing step fails the open before any migration runs.
         */
        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            val path = ArrayList<Migration>()
            var current = oldVersion
            // Each step jumps to that migration's endVersion. For example, from 1 to 4 with
            // migrations 1→3 and 3→4, the path has two steps and never looks for 2.
            while (current < newVersion) {
                val migration = migrations[current]
                    ?: throw IllegalStateException("A migration from $current to $newVersion was required but not found.")
                path.add(migration)
                current = migration.endVersion
            }
            // One connection wraps db and is shared by every step, so later steps see earlier
            // changes.
            val connection = DatabaseConnection(db)
            for (migration in path) {
                migration.migrate(connection)
            }
        }
    }
}
