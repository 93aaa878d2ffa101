/*
 * Two device reads from the server, chosen by variant. Variant 1 asks /api/alerts with the device
 * key and turns each entry of its "items" array into an incident through parseIncident, giving a
 * list. Any other variant asks /api/devices/settings and parses the reply with parseSettings. Each
 * invoke runs a fresh copy made by create, with the same client, key and variant, and any error
 * reaches the caller as the original Throwable.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import org.json.JSONArray;

/**
 * Device reads of ApiClient by variant: 1 the alerts near the device (fetchAlerts) as incidents,
 * any other the device's notification settings.
 */
public final class AlertCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient apiClient;
    public final String deviceKey;
    public final int variant;

    public AlertCoroutine(ApiClient apiClient, String deviceKey, Continuation completion, int variant) {
        super(2, completion);
        this.apiClient = apiClient;
        this.deviceKey = deviceKey;
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The copy made by create starts its body from Unit, so no state carries over between
        // calls.
        return ((AlertCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AlertCoroutine(apiClient, deviceKey, completion, variant);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failed resume result is rethrown here, before any request is made.
            ResultKt.throwOnFailure(result);
            if (variant != 1) {
                return ApiClient.parseSettings(apiClient, ApiClient.getJson$default(apiClient, "/api/devices/settings", deviceKey, 0));
            }
            JSONArray items = ApiClient.getJson$default(apiClient, "/api/alerts", deviceKey, 0).getJSONArray("items");
            // The list is sized to the array up front, and an empty array gives an empty list.
            ArrayList<IncidentEntity> alerts = new ArrayList<>(items.length());
            for (int i = 0; i < items.length(); i++) {
                alerts.add(apiClient.parseIncident(items.getJSONObject(i)));
            }
            return alerts;
        } catch (Throwable e) {
            // sneakyThrow rethrows the original Throwable, so checked ones such as ApiException
            // pass through unwrapped. The RuntimeException return type only lets this line be
            // written as a throw.
            throw AlertCoroutine.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast never fails and the compiler's checked-exception
        // rule is bypassed.
        throw (T) thrown;
    }
}
