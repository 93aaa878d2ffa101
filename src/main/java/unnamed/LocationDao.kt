package unnamed

/**
 * Tracks changes of the database tables with triggers: a tracked table marks its row in the
 * temporary table room_table_modification_log on every insert, update or delete, and [load]
 * collects and clears those marks. A table's id is its position in [tableNames]. The log table
 * is made on the connection's first load or first observed table, whichever comes first.
 */
class LocationDao(@JvmField val database: RoomDatabase, private vararg val tableNames: String) {
    @JvmField val tracker = ObservedTables(tableNames.size)
    @JvmField val notifier = ChangeNotifier(tableNames.size)

    /** Creates or drops the triggers of the tables whose observers came or went, in one transaction. */
    suspend fun sync() {
        // Null means no observer count changed, so no transaction is opened.
        val steps = tracker.stepsToSync() ?: return
        DatabaseConnection(database.writableDatabase).load(ExecPolicy.IMMEDIATE) { runSteps(steps, this, it!!) }
    }

    suspend fun syncTriggers() = sync()

    /** Collects the changed tables, tells the notifier, and reports them to onCompleted. */
    @Suppress("UNCHECKED_CAST")
    suspend fun refreshInvalidationAsync(onScheduled: () -> Unit, onCompleted: (Set<Int>) -> Unit) {
        onScheduled()
        // With a null connection, load reads the writable database. Its result is always a set of
        // table ids.
        val changed = load(null) as Set<Int>
        // The notifier hears only of non-empty changes. onCompleted is called either way, even
        // with an empty set.
        if (changed.isNotEmpty()) notifier.notifyChanged(changed)
        onCompleted(changed)
    }

    /** Returns the ids of the tables changed since the last call, and clears their marks. */
    suspend fun load(connection: LocationKey?): Any? {
        val db = connection?.database ?: database.writableDatabase
        // The log table is created here too, so a load before any table is tracked finds it and
        // reads no rows.
        db.execSQL(CREATE_LOG_TABLE)
        val ids = HashSet<Int>()
        db.query("SELECT * FROM $LOG_TABLE WHERE invalidated = 1").use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is table_id.
                ids.add(cursor.getInt(0))
            }
        }
        if (ids.isNotEmpty()) {
            // This is skipped when nothing was marked, which saves a write.
            db.execSQL("UPDATE $LOG_TABLE SET invalidated = 0 WHERE invalidated = 1")
        }
        return ids
    }

    companion object {
        private const val LOG_TABLE = "room_table_modification_log"
        /**
         * TEMP means the log and the triggers exist per connection and disappear when that
         * connection closes.
         */
        private const val CREATE_LOG_TABLE = "CREATE TEMP TABLE IF NOT EXISTS $LOG_TABLE " +
            "(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)"
        private val TRIGGERS = arrayOf("UPDATE", "DELETE", "INSERT")

        /** Starts tracking table tableId: its log row and one trigger per kind of change. */
        @JvmStatic
        fun startTrackingTable(dao: LocationDao, state: StepState, tableId: Int) {
            val db = state.database
            val table = dao.tableNames[tableId]
            db.execSQL(CREATE_LOG_TABLE)
            // OR IGNORE means that tracking a table again keeps its row and any mark it already
            // has.
            db.execSQL("INSERT OR IGNORE INTO $LOG_TABLE VALUES($tableId, 0)")
            for (trigger in TRIGGERS) {
                // The trigger sets the mark only while it is clear, so a burst of writes costs one
                // update. IF NOT EXISTS makes a repeated start harmless.
                db.execSQL(
                    "CREATE TEMP TRIGGER IF NOT EXISTS `${triggerName(table, trigger)}` " +
                        "AFTER $trigger ON `$table` BEGIN UPDATE $LOG_TABLE SET invalidated = 1 " +
                        "WHERE table_id = $tableId AND invalidated = 0; END"
                )
            }
        }

        /** Stops tracking table tableId by dropping its triggers. */
        @JvmStatic
        fun stopTrackingTable(dao: LocationDao, state: StepState, tableId: Int) {
            // The log row is kept, and a later start reuses it.
            val table = dao.tableNames[tableId]
            for (trigger in TRIGGERS) {
                state.database.execSQL("DROP TRIGGER IF EXISTS `${triggerName(table, trigger)}`")
            }
        }

        /**
         * For example, table t and INSERT give room_table_modification_trigger_t_INSERT.
         */
        private fun triggerName(table: String, trigger: String) =
            "room_table_modification_trigger_${table}_$trigger"
    }
}
