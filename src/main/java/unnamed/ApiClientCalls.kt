package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ApiClient's further suspend calls for Kotlin callers (a Java class can't declare suspend members;
// Kotlin sees its Java methods ending in a Continuation as suspend ones). Requests run on the IO
// dispatcher, as ApiClient's own entry points do.

/** Registers again with a new push token (orderId); deviceId and secret of the result are the new credentials. */
suspend fun ApiClient.registerDevice(registration: DeviceRegistration, orderId: String): RegistrationResult =
    submitReport(registration, orderId) as RegistrationResult

/** Uploads the settings of a subscribed device; returns them as the server stored them. */
suspend fun ApiClient.uploadSettings(deviceKey: String, settings: NotificationSettings): NotificationSettings =
    updateSettings(deviceKey, settings) as NotificationSettings

/** The device's subscription state. */
suspend fun ApiClient.fetchSubscriptionStatus(deviceKey: String): SubscriptionStatus =
    subscription(getJson("/api/subscriptions/status", deviceKey), "state")

/** The same status under the name SubscriptionCoroutine uses. */
suspend fun ApiClient.fetchStatus(deviceKey: String): SubscriptionStatus = fetchSubscriptionStatus(deviceKey)

/** One subscription application by its id. */
suspend fun ApiClient.fetchSubscriptionState(subscriptionId: String): SubscriptionStatus =
    subscription(getJson("/api/subscriptions/$subscriptionId", null), "status")

/** The state of the subscription a push names, asked with the session's key: (status, expiresAt). */
suspend fun ApiClient.requestApproval(session: DeviceRegistration, subscriptionId: String): Pair<String, String?> {
    // The session's authToken goes out as the device key.
    val reply = getJson("/api/subscriptions/$subscriptionId", session.authToken)
    // expiresAt may be absent, which gives null.
    return reply.getString("status") to ApiClient.text(reply, "expiresAt")
}

/** The server's status, asked without a device header. */
suspend fun ApiClient.fetchServerStatus(): StatusSnapshot {
    val json = getJson("/api/status", null)
    // A missing eventTypes array throws JSONException.
    val types = json.getJSONArray("eventTypes")
    return StatusSnapshot(
        json.getString("status"), json.getString("serverTimeUtc"), json.getInt("incidentCount"),
        (0 until types.length()).associate { types.getJSONObject(it).run { getString("key") to getString("label") } },
    )
}

/**
 * The request runs on the IO dispatcher whatever dispatcher the caller is on.
 */
private suspend fun ApiClient.getJson(path: String, deviceKey: String?): JSONObject =
    withContext(Dispatchers.IO) { sendRequest(path, "GET", null, deviceKey) }

// The subscription status names its state "state", one application "status"; only the status
// reply says whether the device may renew.
private fun subscription(json: JSONObject, stateKey: String) = SubscriptionStatus(
    json.getString(stateKey), json.getBoolean("isPaid"), ApiClient.text(json, "expiresAt"),
    json.getBoolean("cancellationScheduled"), json.optBoolean("renewable"),
)

