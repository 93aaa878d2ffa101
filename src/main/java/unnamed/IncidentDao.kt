package unnamed

import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Reads and writes incidents and received push messages. Suspending calls run on the IO
 * dispatcher; the plain write calls run on the caller's thread. Writes to incidents tell the
 * database of the change, so the observing flows query again.
 */
class IncidentDao(@JvmField val database: RoomDatabase) {

    /**
     * The first matching row, or null when none matches.
     */
    suspend fun load(id: String): IncidentEntity? = withContext(Dispatchers.IO) {
        query("SELECT * FROM incidents WHERE id = ?", id).firstOrNull()
    }

    /** Every stored incident, newest first, again after each change. */
    fun observeAll(): Flow<List<IncidentEntity>> =
        database.changes.map { query("SELECT * FROM incidents ORDER BY startedAt DESC") }.flowOn(Dispatchers.IO)

    /** The cached incident list; the same rows as [observeAll]. */
    fun observeIncidents(): Flow<List<IncidentEntity>> = observeAll()

    /** Inserts the incidents or replaces the stored rows with the same id, in one transaction. */
    fun upsert(incidents: List<IncidentEntity>) {
        // Every insert runs inside one transaction, so the rows are written together.
        database.beginTransaction()
        try {
            val db = database.writableDatabase
            for (e in incidents) {
                // Columns and values must stay in the same order, 21 of each; ended is stored as 1
                // or 0.
                db.insert(
                    "INSERT OR REPLACE INTO incidents (id, type, title, road, address, startedAt, endedAt, " +
                        "latitude, longitude, source, ended, subType, lane, nodeFrom, nodeTo, provider, " +
                        "trafficStatus, severity, locationType, controlType, pushReceivedAtMillis) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    e.id, e.type, e.title, e.road, e.address, e.startedAt, e.endedAt, e.latitude, e.longitude,
                    e.source, if (e.ended) 1 else 0, e.subType, e.lane, e.nodeFrom, e.nodeTo, e.provider,
                    e.trafficStatus, e.severity, e.locationType, e.controlType, e.pushReceivedAtMillis
                )
            }
            // Reached only when every insert returned; an exception skips it.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Sent after the transaction ends, so observers query committed rows. It is skipped if the
        // upsert throws, and still sent for an empty list.
        database.markChanged()
    }

    /** Deletes incidents that ended before cutoff (an ISO-8601 instant); returns how many. */
    suspend fun deleteOlderThan(cutoff: String): Int = withContext(Dispatchers.IO) {
        // Text comparison orders ISO-8601 instants correctly only when they share one format and
        // zone. Rows with a null endedAt are always kept.
        val count = database.writableDatabase.updateOrDelete(
            "DELETE FROM incidents WHERE endedAt IS NOT NULL AND endedAt < ?", cutoff
        )
        // Observers are notified even when no row was deleted.
        database.markChanged()
        count
    }

    /** Records a push message once; returns its row id, or -1 when the message id is already stored. */
    fun insertReceivedMessage(messageId: String, incidentId: String, receivedAt: Long): Long {
        // No change notice follows, because the observing flows read only the incidents table.
        val rowId = database.writableDatabase.insert(
            "INSERT OR IGNORE INTO received_messages (messageId, incidentId, receivedAt) VALUES (?, ?, ?)",
            messageId, incidentId, receivedAt
        )
        return rowId
    }

    /** Stamps when a push for the incident arrived; returns the number of rows changed. */
    fun markPushReceived(incidentId: String, receivedAt: Long): Int {
        // The count is zero when no incident has this id; observers are notified anyway.
        val count = database.writableDatabase.updateOrDelete(
            "UPDATE incidents SET pushReceivedAtMillis = ? WHERE id = ?", receivedAt, incidentId
        )
        database.markChanged()
        return count
    }

    /** Forgets push messages received before cutoff (milliseconds); returns how many. */
    fun deleteMessagesBefore(cutoff: Long): Int {
        // No change notice is sent, because received_messages is not observed.
        val count = database.writableDatabase.updateOrDelete(
            "DELETE FROM received_messages WHERE receivedAt < ?", cutoff
        )
        return count
    }

    /**
     * Columns are looked up by name, so a missing column throws IllegalArgumentException. The use
     * block closes the cursor even when mapping throws.
     */
    private fun query(sql: String, vararg args: String): List<IncidentEntity> =
        database.writableDatabase.query(sql, *args).use { c ->
            val rows = ArrayList<IncidentEntity>()
            while (c.moveToNext()) {
                // Required columns use !!, so a NULL in id, type, title, startedAt or source
                // throws NullPointerException.
                rows.add(
                    IncidentEntity(
                        id = c.text("id")!!, type = c.text("type")!!, title = c.text("title")!!,
                        startedAt = c.text("startedAt")!!, road = c.text("road"), address = c.text("address"),
                        endedAt = c.text("endedAt"), latitude = c.real("latitude"), longitude = c.real("longitude"),
                        source = c.text("source")!!, ended = c.getInt(c.getColumnIndexOrThrow("ended")) != 0,
                        subType = c.text("subType"), lane = c.text("lane"), nodeFrom = c.text("nodeFrom"),
                        nodeTo = c.text("nodeTo"), provider = c.text("provider"),
                        trafficStatus = c.text("trafficStatus"), severity = c.text("severity"),
                        locationType = c.text("locationType"), controlType = c.text("controlType"),
                        pushReceivedAtMillis = c.getColumnIndexOrThrow("pushReceivedAtMillis")
                            .let { if (c.isNull(it)) null else c.getLong(it) },
                    )
                )
            }
            rows
        }

    /**
     * isNull is checked first, so SQL NULL maps to Kotlin null instead of a cursor default such as
     * 0.0.
     */
    private fun Cursor.text(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    private fun Cursor.real(column: String): Double? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getDouble(it) }
}
