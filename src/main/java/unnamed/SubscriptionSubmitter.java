/*
 * Coroutine body that builds a paid-subscription JSON request from a device registration and
 * contact details, then POSTs it to /api/subscriptions through the API client with the auth token.
 * invoke makes a fresh copy through create and runs invokeSuspend, which returns whatever
 * sendRequest returns. The body reads the registration's device code and location preferences,
 * adds quiet-hour bounds and the system time zone, and attaches coordinates only when they pass
 * the range check.
 */
package unnamed;

import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class SubscriptionSubmitter extends SuspendLambda implements CoroutineLambda {
    public final ApiClient client;
    public final String applicantName;
    public final DeviceRegistration profile;
    public final String phone;
    public final String depositorName;
    public final String authToken;

    public SubscriptionSubmitter(DeviceRegistration profile, String applicantName, String phone, String depositorName, ApiClient client, String authToken, Continuation $completion) {
        // Arity 2 matches invoke's two arguments, the coroutine scope and the continuation.
        super(2, $completion);
        this.profile = profile;
        this.applicantName = applicantName;
        this.phone = phone;
        this.depositorName = depositorName;
        this.client = client;
        this.authToken = authToken;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CoroutineScope scope = (CoroutineScope) p1;
        // Each run works on a fresh copy made by create, so repeated invocations share no state.
        return ((SubscriptionSubmitter) create(scope, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new SubscriptionSubmitter(profile, applicantName, phone, depositorName, client, authToken, $completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failed resume result is rethrown before any request is built.
            ResultKt.throwOnFailure(result);
            
            DeviceRegistration profile = this.profile;
            LocationPreference location = profile.location;
            
            JSONObject json = new JSONObject();
            String deviceCode = profile.deviceCode;
            // A null device code is reported through Assertions.fail with "Required value was
            // null." and no request is sent.
            if (deviceCode == null) {
                Assertions.fail("Required value was null.");
                return null;
            }

            // The amount is always 5000 and the plan is always "Paid", whatever the inputs are.
            json = json.put("deviceCode", deviceCode).put("applicantName", applicantName).put("phone", phone)
                       .put("depositorName", depositorName).put("amount", 5000L).put("plan", "Paid");

            double longitude = location.longitude;
            double latitude = location.latitude;

            // eventDetailTypes is wrapped in a JSONArray, and the zone is the device's current
            // default id, such as UTC.
            json = json.put("radiusKm", location.radiusKm)
                       .put("locationNotificationsEnabled", location.enabled)
                       .put("eventDetailTypes", new JSONArray(location.eventDetailTypes))
                       .put("timeZoneId", ZoneId.systemDefault().getId());

            json.getClass();
            
            // The quiet-hour bounds go through JsonFields.putInt rather than a direct put.
            JsonFields.putInt(json, "quietStartMinutes", location.quietStartMinutes);
            JsonFields.putInt(json, "quietEndMinutes", location.quietEndMinutes);

            // Only send coordinates that are in range and not the unset (0, 0) point.
            boolean validRange = false;
            // For example, (0, 10) is kept, while (0, 0) and a latitude of 91 are both dropped.
            if (-90.0 <= latitude && latitude <= 90.0) {
                if (-180.0 <= longitude && longitude <= 180.0) {
                    if (!(latitude == 0.0 && longitude == 0.0)) {
                        validRange = true;
                    }
                }
            }

            if (validRange) {
                JSONObject coordinates = new JSONObject()
                    .put("latitude", latitude)
                    .put("longitude", longitude);
                
                // Coordinates are nested under "location" rather than sent as top-level fields.
                json = json.put("location", coordinates);
            }

            return client.sendRequest("/api/subscriptions", "POST", json, authToken);
        } catch (Throwable t) {
            // Any failure, checked or not, reaches the coroutine unchanged rather than wrapped.
            throw rethrow(t);
        }
    }

    /**
     * Because the cast to T is erased, any Throwable is thrown as it is, and the RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
