/*
 * Keeps incident data in step after a sync. A store refresh that fails is wrapped together with
 * the current incident count. Incoming rows keep their stored push-received times before being
 * written back. The worker pass records one push time and then prunes old entries.
 */
package unnamed

import com.jcctvpro.jroadsignal.feature.incidents.IncidentSyncWorker

import java.time.Instant

suspend fun incidentSyncTaskStore(store: IncidentStore): Any {
    val outcome: SyncOutcome = try {
        store.refresh(true)
    } catch (exception: Throwable) {
        // Any Throwable is caught, and the count is narrowed to Int.
        SyncFailure(exception, store.incidentCounter().count().toInt())
    }
    return ResultPair(outcome, true)
}

suspend fun incidentSyncTaskRows(dao: IncidentDao, rows: List<IncidentRow>) {
    val ids = rows.map { it.id }
    // There is one "?" per id, and ids are bound in order.
    val placeholders = ids.joinToString(",") { "?" }
    val query = RawQuery(3).apply {
        subject = "SELECT id, pushReceivedAtMillis FROM incidents WHERE id IN (${placeholders})"
        items = ids
    }
    val received = DatabaseOperations.perform(dao.database, true, false, query)
        .associate { it.id to it.pushReceivedAtMillis }
    // A row with no stored entry gets null, so stored values win. For example, row 7 stored at
    // 1000 keeps 1000.
    val updated = rows.map { row -> row.copy(pushReceivedAtMillis = received[row.id]) }
    val upsert = RawQuery(4).apply {
        subject = dao
        items = updated
    }
    DatabaseOperations.perform(dao.database, false, true, upsert)
}

suspend fun incidentSyncTaskWorker(worker: IncidentSyncWorker, dao: IncidentDao): Any? {
    val incidentId = worker.inputData.getString("incidentId")
    if (incidentId != null) {
        // If the input has no receivedAt, the current time is used.
        val receivedAt = worker.inputData.getLong("receivedAt", System.currentTimeMillis())
        val update = ReceivedAtArgs(0).apply {
            this.receivedAt = receivedAt
            this.incidentId = incidentId
        }
        DatabaseOperations.perform(dao.database, false, true, update)
    }
    // 30 days in milliseconds
    val daoCutoff = System.currentTimeMillis() - 2592000000L
    DatabaseOperations.perform(dao.database, false, true, CutoffArgs(1).apply { cutoff = daoCutoff })
    // one day in milliseconds
    val tableCutoff = Instant.now().minusMillis(86400000L).toString()
    // The cutoff is passed as Instant's ISO-8601 text, not as millis.
    return dao.deleteOlderThan(tableCutoff)
}

suspend fun incidentSyncTaskCleanup(database: RoomDatabase, task: SuspendBlock): Any? {
    // setTransactionSuccessful runs only if task returns. If task throws, endTransaction rolls the
    // work back.
    database.beginTransaction()
    try {
        val result = task()
        database.setTransactionSuccessful()
        return result
    } finally {
        database.endTransaction()
    }
}
