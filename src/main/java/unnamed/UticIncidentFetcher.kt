package unnamed

import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** The server incident sync (IncidentSync is the same object): sealed pages stored in the database. */
object UticIncidentFetcher {

    /**
     * Fetches every page changed since the last sync (all on the first), stores each page as it
     * comes, keeping stored push receive times, records the sync time and returns every stored
     * incident, newest first. An unregistered device throws before any request.
     */
    suspend fun fetchIncidents(
        apiClient: ApiClient,
        session: DeviceRegistration,
        store: SessionStore,
        database: AppDatabase,
    ): List<IncidentEntity> {
        val keyId = session.deviceCode
        val key = session.authToken
        // Both the device code and the key must be present before any request goes out.
        if (keyId.isNullOrBlank() || key.isNullOrBlank()) {
            throw IOException("기기 등록이 필요합니다.")
        }
        // Taken before the first request, so changes made while paging come again next time.
        val syncedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        // Pages ask for changes since the stored sync time; with none stored, for everything.
        @Suppress("UNCHECKED_CAST")
        val fetchPage = RegistrationRequest(store.lastSyncAtUtc, apiClient, key, keyId, null) as suspend (String?) -> SyncPage
        // Pages are stored on the IO dispatcher as they arrive, so a later failure keeps earlier
        // pages.
        withContext(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            Processor.KIND_1.syncPages(fetchPage) { items -> incidentSyncTaskRows(database.incidentDao(), items as List<IncidentRow>) }
        }
        // Saved only after every page is stored; a failed page leaves the old time, so the next
        // sync asks again.
        store.lastSyncAtUtc = syncedAt
        // Reads back from the database, so incidents stored by earlier syncs are included.
        return database.getDao().observeAll().first()
    }

    suspend fun refresh(apiClient: ApiClient, session: DeviceRegistration, store: SessionStore, database: AppDatabase) =
        fetchIncidents(apiClient, session, store, database)
}
