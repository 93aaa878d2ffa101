/*
 * Suspending helpers tie a device registration, a subscription check and database change tracking
 * to MainActivity and a coroutine scope. registerDevice checks a registration's token and session
 * id and hands a request to Processor. loadDevice runs the repository registration on the IO
 * dispatcher. updateSubscription fetches the status and chooses between a toast and the
 * subscription dialog, then restores the UI in its finally block. notifyLocations raises per-id
 * counts under the tracker lock, syncs when needed and streams path changes, and lowers the same
 * counts once streaming ends.
 */
package unnamed

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import android.app.ProgressDialog
import java.io.IOException
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

private suspend fun registerDevice(registration: DeviceRegistration, scope: CoroutineScope, lastSyncTime: String, apiClient: ApiClient) {
        // A null or blank token or session id throws IOException before anything is submitted.
        val token = registration.token
            ?.takeUnless { it.isBlank() }
            ?: throw IOException("기기 등록이 필요합니다.")
        val sessionId = registration.sessionId
            ?.takeUnless { it.isBlank() }
            ?: throw IOException("기기 등록이 필요합니다.")

        // The token becomes transactionId, the session id becomes orderId and lastSyncTime is
        // passed as trafficType.
        Processor.instance.submit(RegistrationRequest(
            trafficType = lastSyncTime,
            apiClient = apiClient,
            transactionId = token,
            orderId = sessionId,
            paymentKey = null
        ), scope)
    }
private suspend fun loadDevice(activity: MainActivity, pushToken: String, registration: DeviceRegistration) = try {
        val repository = activity.repository;
        // Running on Dispatchers.IO keeps the repository call off the caller's thread.
        withContext(Dispatchers.IO) {
            repository.registerDevice(
                registration = registration,
                orderId = pushToken
            )
        }
    } catch (error: CancellationException) {
        // Rethrowing lets cancellation reach the caller instead of being turned into null by the
        // catch below.
        throw error
    } catch (_: Exception) {
        // A failed registration gives null, so the caller can't take it for a registered device.
        null
    }
suspend fun updateSubscription(
    scope: CoroutineScope,
    activity: MainActivity,
    dialog: ProgressDialog,
    deviceKey: String,
) = try {
        try {
            val status = activity.repository.fetchStatus(deviceKey)
            if (activity.screen == ScreenType.INCIDENTS) {
                activity.updateSubscriptionView(status)
            }
            val active = MainActivity.hasFutureExpiry(status)
            // An unparsable expiry becomes null, and the check below treats null like having no
            // expiry.
            val expiresAt = status.expiresAt?.let { value ->
                try {
                    Instant.parse(value)
                } catch (_: Throwable) {
                    null
                }
            }
            val cancellationScheduled = status.cancellationScheduled
            // Early renewal is refused only when the expiry is under five days away. With expiry
            // in three days, isBefore(now plus five days) is true, so canRenewEarly is false and
            // an active user reaches the dialog. A scheduled cancellation always makes it false.
            val canRenewEarly = !cancellationScheduled && (expiresAt == null || !expiresAt.isBefore(Instant.now().plusSeconds(5L * 24 * 60 * 60)))
            // Pending states are checked first and ignore case, so they win over the active
            // branch.
            if (status.state.equals("Pending", ignoreCase = true) || status.state.equals("RenewalPending", ignoreCase = true)) {
                activity.showToast("이미 신청한 내역이 있습니다.")
            } else if (active && canRenewEarly) {
                activity.showToast("현재 구독 중입니다. 연장 신청 기간에 다시 이용해 주세요.")
            } else {
                activity.showSubscriptionDialog(allowRenewal = active || status.renewable, forceRefresh = true)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Any other failure shows a toast and is not rethrown.
            activity.showToast("구독상태를 확인하지 못했습니다. 연결을 확인한 뒤 다시 신청해 주세요.")
        }
    } finally {
        // Runs on success, failure and cancellation, so subscriptionChecking is reset and the
        // button is re-enabled on every path.
        dialog.dismiss()
        activity.subscriptionChecking = false
        activity.incidentSubscriptionButton.isEnabled = true
    }
// Runs block on the caller's dispatcher with the database's thread-local bound, then resumes holder with its result.
suspend fun observeResult(
    scope: CoroutineScope,
    database: RoomDatabase,
    holder: ResultHolder,
    block: suspend CoroutineScope.() -> Any?
) {
        // The cast throws ClassCastException if the scope's interceptor is not a
        // CoroutineDispatcher.
        val dispatcher = scope.coroutineContext[ContinuationInterceptor] as CoroutineDispatcher
        val context = dispatcher + DispatcherElement(dispatcher)
        val threadLocal = database.threadLocal
        // If block throws, the exception propagates and holder is not resumed.
        holder.resume(withContext(context + threadLocal.asContextElement(context), block))
    }
suspend fun notifyLocations(dao: LocationDao, ids: IntArray, paths: Array<String>, collector: FlowCollector<Any?>) {
        val locationTracker = dao.tracker
        var needsSync = false
        locationTracker.lock.lock()
        try {
            var newlyObserved = false
            for (id in ids) {
                // The postfix increment yields the old count. For ids [3, 3], the first pass goes
                // from 0 to 1 and sets pending, and the second goes from 1 to 2.
                val oldCount = locationTracker.counts[id]++
                if (oldCount == 0L) {
                    locationTracker.pending = true
                    newlyObserved = true
                }
            }
            // A sync is still needed when pending or flag was already set, even if no id was newly
            // observed.
            if (newlyObserved || locationTracker.pending || locationTracker.flag) {
                needsSync = true
            }
        } finally {
            locationTracker.lock.unlock()
        }
        if (needsSync) {
            // The sync runs after the lock is released, so it does not hold the lock.
            withContext(databaseContext(dao.database, false)) {
                dao.sync()
            }
        }
        // sendPaths never returns normally; the counts are released once collection ends.
        try {
            dao.notifier.sendPaths(ChangeCollector(CollectorState(), true, collector, paths, ids))
        } finally {
            locationTracker.lock.lock()
            try {
                for (id in ids) {
                    // This undoes the earlier increments. A count falling from 1 to 0 sets pending
                    // again, mirroring the 0 to 1 case.
                    val oldCount = locationTracker.counts[id]--
                    if (oldCount == 1L) {
                        locationTracker.pending = true
                    }
                }
            } finally {
                locationTracker.lock.unlock()
            }
        }
    }
