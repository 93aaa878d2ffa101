/*
 * Processes a push message's data: if it reports an approved subscription, the device is
 * registered again with the current Firebase token and the new credentials are saved. The
 * subscription's state is then fetched from the API and logged. invoke wraps this work in
 * runCatching, so its failures are logged and returned as a failed Result.
 */
package unnamed

import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.jcctvpro.jroadsignal.service.JRoadSignalMessagingService

@Suppress("DEPRECATION", "LocalVariableName")
class SubscriptionApprovalSync(
    private val service: JRoadSignalMessagingService,
    private val messageData: HashMap<String, Any?>,
) {
    /** The subscription id the push names. */
    fun currentValue(): Any? = messageData["subscriptionId"]

    suspend operator fun invoke(): Result<Int?> {
        // The local store is read before the guarded part, so its failures are not caught here.
        val devicePrefs = DeviceStore(service, 0)
        val registration = devicePrefs.registration()
        val outcome = runCatching { sync(devicePrefs, registration) }
        outcome.onFailure { error ->
            Log.e("JRoadSignalFCM", "subscription approval synchronization failed", error)
        }
        return outcome
    }

    private suspend fun sync(devicePrefs: DeviceStore, registration: DeviceRegistration): Int? {
        if (messageData["kind"] == "SubscriptionApproved") {
            // Blocks until Firebase hands out the current token.
            val newToken: String? = Tasks.await(FirebaseMessaging.getInstance().token)
            // With a null or blank token, registration is skipped and the stored credentials stay
            // as they were.
            if (!newToken.isNullOrBlank()) {
                val reg = ApiClient().registerDevice(registration, newToken)
                devicePrefs.save(reg.deviceId, reg.secret, newToken)
            }
        }

        val subId = registration.subscriptionId
        // With no subscription id, nothing is fetched and the Result succeeds with null.
        if (subId.isNullOrBlank()) {
            return null
        }

        val profile = ApiClient().fetchSubscriptionState(subId)
        // The success value is the Int that Log.i returns.
        return Log.i("JRoadSignalFCM", "subscription state API refreshed: isPaid=${profile.isPaid}, status=${profile.status}")
    }
}
