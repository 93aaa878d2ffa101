package unnamed;

/**
 * The register-device reply: the device code and access key the server handed out. Kotlin callers
 * read them as id/key, or as deviceId/secret.
 */
public final class RegistrationResult {
    public String deviceCode;
    public String accessKey;

    /**
     * id/deviceId and key/secret read the same two fields, so the two pairs always agree.
     */
    public String getId() {
        return deviceCode;
    }

    public String getKey() {
        return accessKey;
    }

    public String getDeviceId() {
        return deviceCode;
    }

    public String getSecret() {
        return accessKey;
    }
}
