package unnamed

import android.content.Context
import java.util.UUID
import org.json.JSONArray

/**
 * The device session kept in SharedPreferences (DeviceStore is the same store): install id,
 * registration, push token, notification preference, subscription and the last incident sync.
 * getState, loadSession, currentSession, read, load and registration all read the same session.
 */
class SessionStore(context: Context, mode: Int) {
    private val prefs = context.getSharedPreferences("jroad_device_session", mode)

    /** The time of the last finished incident sync (ISO-8601), or null before the first. */
    var lastSyncAtUtc: String?
        get() = prefs.getString("lastSyncAtUtc", null)
        set(value) = prefs.edit().putString("lastSyncAtUtc", value).apply()

    fun load(): DeviceRegistration {
        // The install id is made on the first read and kept from then on.
        val installId = prefs.getString("installId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("installId", it).apply() }
        // The event types are kept as a JSON string array, read as "[]" when none were ever saved.
        val types = JSONArray(prefs.getString("eventDetailTypes", "[]"))
        // SharedPreferences has no double type, so coordinates and radius are kept as strings and
        // parsed here. A stored non-number throws NumberFormatException.
        val preference = LocationPreference(
            prefs.getBoolean("enabled", false),
            prefs.getString("latitude", "0")!!.toDouble(),
            prefs.getString("longitude", "0")!!.toDouble(),
            prefs.getString("radiusKm", "5")!!.toDouble(), // 5 km until one is chosen
            List(types.length()) { types.getString(it) },
            if (prefs.contains("quietStartMinutes")) prefs.getInt("quietStartMinutes", 0) else null,
            if (prefs.contains("quietEndMinutes")) prefs.getInt("quietEndMinutes", 0) else null,
        )
        return DeviceRegistration(
            installId, preference, prefs.getString("deviceCode", null), prefs.getString("accessKey", null),
            prefs.getString("fcmToken", null), prefs.getString("subscriptionId", null),
        )
    }

    /**
     * Every alias calls load, so any of them can create the install id on first use.
     */
    fun getState() = load()
    fun loadSession() = load()
    fun currentSession() = load()
    fun read() = load()
    fun registration() = load()

    fun updatePreference(preference: LocationPreference) {
        val edit = prefs.edit()
            .putBoolean("enabled", preference.enabled)
            .putString("latitude", preference.latitude.toString())
            .putString("longitude", preference.longitude.toString())
            .putString("radiusKm", preference.radiusKm.toString())
            .putString("eventDetailTypes", JSONArray(preference.eventDetailTypes).toString())
        // null removes the key, so load later reads it as null rather than 0.
        preference.quietStartMinutes.let { if (it == null) edit.remove("quietStartMinutes") else edit.putInt("quietStartMinutes", it) }
        preference.quietEndMinutes.let { if (it == null) edit.remove("quietEndMinutes") else edit.putInt("quietEndMinutes", it) }
        // apply writes to disk asynchronously, but load in the same process sees the new values at
        // once.
        edit.apply()
    }

    /** Keeps the registration's device code and access key with the push token they were made for. */
    fun save(deviceId: String, secret: String, token: String) {
        // One edit, so the code, key and token are stored together.
        prefs.edit().putString("deviceCode", deviceId).putString("accessKey", secret).putString("fcmToken", token).apply()
    }

    fun saveRegistration(id: String, key: String, token: String) = save(id, key, token)

    /** Keeps a subscription's id with the status and expiry the server gave for it. */
    fun saveApproval(status: Any?, expiresAt: Any?, subscriptionId: String) {
        // A null status or expiry becomes putString(null), which removes that key.
        prefs.edit().putString("subscriptionId", subscriptionId).putString("subscriptionStatus", status?.toString())
            .putString("subscriptionExpiresAt", expiresAt?.toString()).apply()
    }
}
