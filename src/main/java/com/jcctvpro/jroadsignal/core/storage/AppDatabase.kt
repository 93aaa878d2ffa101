package com.jcctvpro.jroadsignal.core.storage

import android.content.Context
import unnamed.RoomDatabase
import unnamed.IncidentDao
import unnamed.Migration
import unnamed.Processor
import unnamed.SupportSQLiteDatabase

/**
 * The app's database (version 8): the incidents table and the received_messages table, which
 * records each push message once. MIGRATION_x_y bring files of older versions up step by step.
 */
class AppDatabase : RoomDatabase() {
    /**
     * Must equal the target of the last migration (MIGRATION_7_8). Raising it needs a new
     * MIGRATION_x_y and the same change in createAllTables.
     */
    override val version: Int = 8

    /**
     * These names must match the tables created below.
     */
    override val trackedTables get() = arrayOf("incidents", "received_messages")

    /**
     * Created on first use, then one DAO per database instance. getDao and incidentDao return this
     * same object.
     */
    private val sharedDao by lazy { IncidentDao(this) }

    fun getDao(): IncidentDao = sharedDao

    fun incidentDao(): IncidentDao = sharedDao

    /** The same schema as version 1 after every migration, created in one go. */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        // A fresh install must end with the same columns, types and defaults as an upgraded file.
        // For example, source defaults to 'List' as in MIGRATION_2_3, and ended defaults to 0 as
        // in MIGRATION_3_4.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS incidents (id TEXT NOT NULL PRIMARY KEY, type TEXT NOT NULL, " +
                "title TEXT NOT NULL, road TEXT, address TEXT, startedAt TEXT NOT NULL, endedAt TEXT, " +
                "latitude REAL, longitude REAL, source TEXT NOT NULL DEFAULT 'List', " +
                "ended INTEGER NOT NULL DEFAULT 0, subType TEXT, lane TEXT, nodeFrom TEXT, nodeTo TEXT, " +
                "provider TEXT, trafficStatus TEXT, severity TEXT, locationType TEXT, controlType TEXT, " +
                "pushReceivedAtMillis INTEGER)"
        )
        // This shares its constant with MIGRATION_5_6 so the two cannot drift apart. IF NOT EXISTS
        // lets it run where the table already exists without failing.
        db.execSQL(CREATE_RECEIVED_MESSAGES)
        // This shares its constant with MIGRATION_7_8 in the same way.
        db.execSQL(CREATE_STARTED_AT_INDEX)
    }

    companion object {
        private const val CREATE_RECEIVED_MESSAGES = "CREATE TABLE IF NOT EXISTS received_messages " +
            "(messageId TEXT NOT NULL PRIMARY KEY, incidentId TEXT NOT NULL, receivedAt INTEGER NOT NULL)"
        private const val CREATE_STARTED_AT_INDEX =
            "CREATE INDEX IF NOT EXISTS index_incidents_startedAt ON incidents (startedAt)"

        @Volatile
        @JvmField
        var instance: AppDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): AppDatabase = Processor.KIND_1.getDatabase(context)

        /** Adds the coordinates. */
        @JvmField
        val MIGRATION_1_2: Migration = migration(
            1, 2, "ALTER TABLE incidents ADD COLUMN latitude REAL",
            "ALTER TABLE incidents ADD COLUMN longitude REAL"
        )

        /** Adds the source; the rows so far came from the incident list. */
        @JvmField
        val MIGRATION_2_3: Migration =
            migration(2, 3, "ALTER TABLE incidents ADD COLUMN source TEXT NOT NULL DEFAULT 'List'")

        /** Adds the ended flag. */
        @JvmField
        val MIGRATION_3_4: Migration =
            migration(3, 4, "ALTER TABLE incidents ADD COLUMN ended INTEGER NOT NULL DEFAULT 0")

        /** Adds the detail fields. */
        @JvmField
        val MIGRATION_4_5: Migration = migration(
            4, 5, *arrayOf("subType", "lane", "nodeFrom", "nodeTo", "provider", "trafficStatus", "severity",
                "locationType", "controlType").map { "ALTER TABLE incidents ADD COLUMN $it TEXT" }.toTypedArray()
        )

        /** Adds the table of received push messages. */
        @JvmField
        val MIGRATION_5_6: Migration = migration(5, 6, CREATE_RECEIVED_MESSAGES)

        /** Adds the push receive time. */
        @JvmField
        val MIGRATION_6_7: Migration =
            migration(6, 7, "ALTER TABLE incidents ADD COLUMN pushReceivedAtMillis INTEGER")

        /** Indexes the start time the list is ordered by. */
        @JvmField
        val MIGRATION_7_8: Migration = migration(7, 8, CREATE_STARTED_AT_INDEX)

        /**
         * Runs the statements in the order given, and the first one that throws ends migrate.
         * SQLite only adds a NOT NULL column that has a non-null default, hence the defaults in
         * 2_3 and 3_4. MIGRATION_4_5 turns its nine names into nine ALTER statements.
         */
        private fun migration(from: Int, to: Int, vararg statements: String): Migration =
            object : Migration(from, to) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    for (sql in statements) {
                        database.execSQL(sql)
                    }
                }
            }
    }
}
