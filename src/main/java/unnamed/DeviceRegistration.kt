package unnamed

/**
 * The stored device session (SessionStore): the install id, the notification preference, and
 * after registration the device code and access key; the push token and the subscription id once
 * known. Java reads the fields; the other names are the same values under their callers' names.
 */
class DeviceRegistration(
    @JvmField val installId: String,
    @JvmField val preference: LocationPreference,
    @JvmField val deviceCode: String?,
    /** The access key: the X-Device-Key of the device's calls. */
    @JvmField val authToken: String?,
    @JvmField val fcmToken: String?,
    @JvmField val subscriptionId: String?,
) {
    /**
     * The same object as preference, under its callers' name.
     */
    @JvmField val location: LocationPreference = preference
    /**
     * These three all return authToken, and sessionId returns deviceCode; both stay null until
     * registration.
     */
    val accountKey: String? get() = authToken
    val deviceToken: String? get() = authToken
    val token: String? get() = authToken
    val sessionId: String? get() = deviceCode
}
