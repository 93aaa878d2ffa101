package unnamed

import androidx.lifecycle.lifecycleScope
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TransactionContext(
    // `false` if the block runs directly on the connection, outside a
    // transaction, and `true` otherwise.
    val cacheOnly: Boolean,
    // Variants 0 and 1: `true` for a deferred transaction that leaves the
    // change tracker alone. Variant 2: `true` if a follow-up task is launched
    // after the server could not be reached.
    val deferred: Boolean,
    // The database whose change tracker is synced around the transaction.
    val source: RoomDatabase?,
    // The block to run for the variants 0 and 1, the activity for variant 2.
    val target: Any?,
    // - 0, 1: run a block on a connection
    // - 2: reload the incident list of a MainActivity
    val variant: Int,
) : suspend (Any?) -> Any? {

    /**
     * Variant 2 uses no database or transaction, so source is null and cacheOnly is never read.
     */
    constructor(activity: MainActivity, deferred: Boolean) : this(false, deferred, null, activity, 2)

    override suspend fun invoke(p1: Any?): Any? {
        when (variant) {
            2 -> {
                val activity = target as MainActivity
                MainActivity.showLoading(activity, "UTIC 사건을 불러오는 중…")
                // Downloads a fresh incident list from the UTIC service.
                val result = runCatching {
                    UticIncidentFetcher.fetchIncidents(
                        activity.apiClient,
                        activity.sessionStore.currentSession(),
                        activity.sessionStore,
                        activity.database,
                    )
                }
                result.onSuccess { refreshed ->
                    activity.incidents = refreshed
                    activity.onIncidentsUpdated()
                    activity.showIncidents(activity.currentFilter(), "")
                    val target = activity.pendingIncidentId
                    if (target != null) {
                        // The pending id is cleared before the detail opens, so a request is acted
                        // on at most once.
                        activity.pendingIncidentId = null
                        // The detail opens only if the id is still in the refreshed list.
                        if (refreshed.any { it.id == target }) {
                            activity.openIncidentDetail(target)
                        } else {
                            activity.showMessage("최신 사건 목록에서 해당 정보를 찾지 못했습니다.")
                        }
                    }
                }
                // Only a failed fetch reaches the cache fallback; an exception thrown inside
                // onSuccess is not caught here.
                if (result.exceptionOrNull() == null) {
                    return Unit
                }
                // If the UTIC service failed, we fall back to the incidents
                // cached in the database.
                activity.incidents = activity.database.incidentDao().observeIncidents().first()
                activity.showIncidents(activity.currentFilter(), "서버 연결 실패")
                if (deferred) {
                    // The follow-up task runs in the activity's lifecycle scope and is cancelled
                    // when that scope ends.
                    activity.lifecycleScope.launch(block = MainActivityTask(activity, null, 2))
                }
                // On failure, a pending detail request is dropped rather than kept for a later
                // load.
                if (activity.pendingIncidentId != null) {
                    activity.pendingIncidentId = null
                    activity.showMessage("최신 사건 정보를 불러오지 못해 상세 화면을 열지 않았습니다.")
                }
                return Unit
            }

            else -> { /* fall through to the variants 0 and 1 */ }
        }
        val operation = target as TransactionRunner
        val store = source as RoomDatabase
        val connection = p1 as PayloadState
        if (!cacheOnly) {
            // Without a transaction, no policy applies and the change tracker is neither synced
            // nor refreshed.
            return operation.run((connection as ConnectionAccessor).rawConnection())
        }
        val policy = if (deferred) ExecPolicy.DEFERRED else ExecPolicy.IMMEDIATE
        // A writing transaction keeps the change tracker in step, unless an
        // outer transaction is already open on this connection.
        if (!deferred && !connection.inTransaction()) {
            store.changeTracker().implementation.syncTriggers()
        }
        val result = connection.withTransaction(policy, EditBlock(null, operation, variant))
        // A deferred transaction returns without refreshing invalidation.
        if (deferred) {
            return result
        }
        // Refresh only once the outermost transaction has closed; a nested one leaves that to the
        // outer one.
        if (!connection.inTransaction()) {
            val tracker = store.changeTracker()
            tracker.implementation.refreshInvalidationAsync(tracker.onRefreshScheduled, tracker.onRefreshCompleted)
        }
        return result
    }
}
