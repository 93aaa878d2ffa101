/*
 * Coroutine body that talks to the device endpoints of ApiClient, with the variant choosing the
 * request. Variants 0 and 2 post to the preferences endpoint with the stored coordinates and
 * either false or the preference's enabled flag. Variant 1 posts a full registration and turns the
 * reply into a RegistrationResult. invoke always builds a fresh instance through create and runs
 * invokeSuspend on it at once, so the fields set at construction travel with each copy. Any
 * throwable leaves invokeSuspend unchecked through sneakyThrow.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Variant 0 turns location notifications off, 1 registers the device,
// any other value sends the current enabled flag.
public final class DeviceRegistrationContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Source of the location preference, install id and auth token that the requests read.
     */
    public final DeviceRegistration session;
    /**
     * Passed as the request's fourth argument for the preference posts, and as the fcmToken body
     * field on registration.
     */
    public final String fcmToken;
    public final int variant;
    public final ApiClient apiClient;

    /**
     * Takes the variant explicitly; create uses it for variants 0 and 2.
     */
    public DeviceRegistrationContinuation(DeviceRegistration session, ApiClient apiClient, String fcmToken, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.session = session;
        this.apiClient = apiClient;
        this.fcmToken = fcmToken;
    }

    /**
     * Always builds variant 1, and its parameter order differs from the other constructor.
     */
    public DeviceRegistrationContinuation(DeviceRegistration session, String fcmToken, ApiClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.variant = 1;
        this.session = session;
        this.fcmToken = fcmToken;
        this.apiClient = apiClient;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        // All branches do the same work; the switch only mirrors the one in create.
        switch (variant) {
            case 0:
                return ((DeviceRegistrationContinuation) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 1:
                return ((DeviceRegistrationContinuation) create(coroutineScope, continuation)).invokeSuspend(unit);
            default:
                return ((DeviceRegistrationContinuation) create(coroutineScope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        int variant = this.variant;
        switch (variant) {
            case 0:
                return new DeviceRegistrationContinuation(this.session, this.apiClient, this.fcmToken, continuation, 0);
            case 1:
                return new DeviceRegistrationContinuation(this.session, this.fcmToken, this.apiClient, continuation);
            // Any variant other than 0 or 1 becomes 2 here, which invokeSuspend still treats as
            // its default branch.
            default:
                return new DeviceRegistrationContinuation(this.session, this.apiClient, this.fcmToken, continuation, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeValue) {
        try {
            int variant = this.variant;
            String fcmToken = this.fcmToken;
            ApiClient apiClient = this.apiClient;
            DeviceRegistration session = this.session;
            switch (variant) {
                case 0:
                    {
                        // Rethrows if the resumed result is a failure, before any request is
                        // built.
                        ResultKt.throwOnFailure(resumeValue);
                        LocationPreference preference = session.preference;
                        return apiClient.request("/api/devices/preferences", "POST",
                                new JSONObject()
                                .put("location", new JSONObject().put("latitude", preference.latitude).put("longitude", preference.longitude))
                                .put("locationNotificationsEnabled", false), fcmToken);
                    }
                case 1:
                    {
                        ResultKt.throwOnFailure(resumeValue);
                        LocationPreference preference = session.preference;
                        // Builds the registration body from the install id, token, coordinates,
                        // radius, event types as a JSON array, enabled flag and the device's
                        // default time zone id.
                        JSONObject request = new JSONObject().put("installId", session.installId).put("fcmToken", fcmToken)
                                .put("location", new JSONObject().put("latitude", preference.latitude).put("longitude", preference.longitude))
                                .put("radiusKm", preference.radiusKm);
                        JSONObject body = request.put("eventDetailTypes", new JSONArray(preference.eventDetailTypes))
                                .put("locationNotificationsEnabled", preference.enabled)
                                .put("timeZoneId", ZoneId.systemDefault().getId());
                        // Quiet-hours minutes go through putOptional, which decides whether each
                        // value is written.
                        RegistrationResponsesKt.putOptional(body, "quietStartMinutes", preference.quietStartMinutes);
                        RegistrationResponsesKt.putOptional(body, "quietEndMinutes", preference.quietEndMinutes);
                        // Registration authenticates with session.authToken rather than with the
                        // token field.
                        JSONObject response = apiClient.request("/api/devices/register", "POST", body, session.authToken);
                        // getJSONObject and getString throw JSONException when device or
                        // deviceCode is missing, and that exception escapes through sneakyThrow.
                        String deviceCode = response.getJSONObject("device").getString("deviceCode");
                        String accessKey = RegistrationResponsesKt.getRequiredString(response, "accessKey");
                        RegistrationResult result = new RegistrationResult();
                        result.deviceCode = deviceCode;
                        result.accessKey = accessKey;
                        // Orders the two field writes before the result is returned and possibly
                        // read on another thread.
                        VarHandle.storeStoreFence();
                        return result;
                    }
                default:
                    {
                        ResultKt.throwOnFailure(resumeValue);
                        LocationPreference preference = session.preference;
                        // Same request as variant 0, except that the flag comes from the stored
                        // preference.
                        return apiClient.request("/api/devices/preferences", "POST",
                                new JSONObject()
                                .put("location", new JSONObject().put("latitude", preference.latitude).put("longitude", preference.longitude))
                                .put("locationNotificationsEnabled", preference.enabled), fcmToken);
                    }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
