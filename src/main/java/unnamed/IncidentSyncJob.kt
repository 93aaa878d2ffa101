/*
 * Records an incoming incident message and, when the database insert yields a usable row id,
 * enqueues a network-constrained IncidentSyncWorker job for that incident. run first inserts
 * through a DaoBlock handed to CoroutineHelpers.performSuspending. It then sets the work input,
 * constraints and exponential backoff on one request builder and enqueues the request under a
 * per-incident name. run returns whether the insert produced a row.
 */
package unnamed

import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.feature.incidents.IncidentSyncWorker
import com.jcctvpro.jroadsignal.service.JRoadSignalMessagingService
import java.util.LinkedHashSet

class IncidentSyncJob(
    private val context: JRoadSignalMessagingService,
    private val messageId: String,
    private val incidentId: String,
    private val receivedAt: Long
) {

    suspend fun run(): Boolean {
        val dao = AppDatabase.Companion.getDatabase(context).getDao()

        val entity = ReceivedMessage()
        entity.messageId = messageId
        entity.incidentId = incidentId
        // The stored time is the clock at insertion; the constructor's receivedAt is passed only
        // to the worker input.
        entity.receivedAt = System.currentTimeMillis()
        val insertBlock = DaoBlock(5)
        insertBlock.dao = dao
        insertBlock.entity = entity
        val rowId = CoroutineHelpers.performSuspending(dao.database, false, true, insertBlock)

        // A row id of -1 skips scheduling entirely and makes run return false.
        if (rowId != -1L) {
            val scheduler = WorkScheduler.getInstance(context)
            val uniqueName = "incident-sync-$incidentId"
            val requestBuilder = WorkRequestBuilder(IncidentSyncWorker::class.java)
            val pairs = arrayOf<Pair<String, Any?>>(
                "incidentId" to incidentId,
                "receivedAt" to receivedAt
            )
            val dataBuilder = DataBuilder()
            for (pair in pairs) {
                dataBuilder.put(pair.second, pair.first)
            }
            val data = WorkData(dataBuilder.values)
            WorkDataUtils.serialize(data)
            requestBuilder.workSpec.input = data

            val constraints = WorkConstraints(
                NetworkRequestHolder(null),
                NetworkType.CONNECTED,
                false, false, false, false,
                -1L, -1L,
                LinkedHashSet<Any?>().toSet()
            )
            requestBuilder.workSpec.constraints = constraints

            requestBuilder.backoffCriteriaSet = true
            val workSpec = requestBuilder.workSpec
            workSpec.backoffPolicy = BackoffMode.EXPONENTIAL
            // 30 seconds, kept within the allowed backoff range
            workSpec.backoffDelay = 30000L.coerceIn(10000L, 18000000L)

            val requests = listOf(requestBuilder.build())
            // get blocks the running thread until the enqueue operation's future completes, so run
            // returns only after scheduling has finished.
            WorkContinuation(scheduler, uniqueName, requests).enqueue().future.get()
        }
        return rowId != -1L
    }
}
