/*
 * Sends the notification settings to the server as a coroutine. invoke makes a fresh instance
 * through create and runs its invokeSuspend. That builds a JSON body from settings, PUTs it to the
 * device settings path with deviceKey and parses the reply through ApiClient.parseSettings. It has
 * no suspension point, so invokeSuspend runs from start to end in one call.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import org.json.JSONArray;
import org.json.JSONObject;

/** Body of ApiClient.updateSettings: PUTs the settings and returns them as the server stored them. */
public final class SettingsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationSettings settings;
    public final ApiClient apiClient;
    public final String deviceKey;

    public SettingsCoroutine(NotificationSettings settings, ApiClient apiClient, String deviceKey, Continuation completion) {
        super(2, completion);
        this.settings = settings;
        this.apiClient = apiClient;
        this.deviceKey = deviceKey;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SettingsCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored; only the settings, client and key are carried into the
        // copy.
        return new SettingsCoroutine(settings, apiClient, deviceKey, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // Absent quiet hours are sent as JSON null, which clears them on the server.
            JSONObject body = new JSONObject().put("radiusKm", settings.radiusKm)
                    .put("eventDetailTypes", new JSONArray(settings.eventDetailTypes))
                    .put("quietStartMinutes", settings.quietStartMinutes == null ? JSONObject.NULL : settings.quietStartMinutes)
                    .put("quietEndMinutes", settings.quietEndMinutes == null ? JSONObject.NULL : settings.quietEndMinutes);
            // The coroutine's result is the parsed reply, not the body it sent.
            return ApiClient.parseSettings(apiClient, apiClient.sendRequest("/api/devices/settings", "PUT", body, deviceKey));
        } catch (Throwable e) {
            // Any failure from building the body, sending or parsing leaves invokeSuspend
            // unchanged, without being wrapped.
            throw SettingsCoroutine.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Throws a checked exception from a method that declares none. The cast to T is erased at
     * runtime, so the original Throwable object is what gets thrown; the RuntimeException return
     * type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
