/*
 * Sends JSON requests over HTTP to a server whose base address is fixed when the client is built,
 * and turns the replies into app objects. The three Continuation-taking entry points each hand a
 * coroutine object to withContext on the IO dispatcher, so that the blocking network work runs off
 * the caller's thread. sendRequest does one full round trip: it sets timeouts and headers, writes
 * an optional JSON body, reads the reply from the success or error stream, and either returns
 * parsed JSON or throws ApiException carrying the status code. The static helpers build error text
 * and parse incident and notification-settings JSON.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    /**
     * Trailing slashes are stripped once in the constructor, so a path that starts with "/" joins
     * to it without a double slash.
     */
    public final String baseUrl;

    public ApiClient() {
        String raw = System.getProperty("jroad.api.baseUrl", "https://api.example");
        int end = raw.length();
        while (end > 0 && raw.charAt(end - 1) == '/') {
            end--;
        }
        this.baseUrl = raw.substring(0, end);
    }

    /**
     * The Continuation parameter makes this a suspend-style call, so the returned Object is either
     * the coroutine's result or the suspension signal from withContext.
     */
    public final Object submitReport(DeviceRegistration registration,
            String fcmToken, Continuation $completion) {
        // Reading the field makes sure the dispatcher holder is initialized
        CoroutineDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
        return DefaultCoroutineExecutor.withContext(CoroutineDispatchers.io,
                new DeviceRegistrationContinuation(registration, fcmToken, this, null), $completion);
    }

    public final Object fetchAlerts(String deviceKey,
            Continuation $completion) {
        // Reading the field makes sure the dispatcher holder is initialized
        CoroutineDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
        return DefaultCoroutineExecutor.withContext(CoroutineDispatchers.io,
                new AlertCoroutine(this, deviceKey, null, 1), $completion);
    }

    public final Object updateSettings(String deviceKey, NotificationSettings settings,
            Continuation $completion) {
        // Reading the field makes sure the dispatcher holder is initialized
        CoroutineDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
        return DefaultCoroutineExecutor.withContext(CoroutineDispatchers.io,
                new SettingsCoroutine(settings, this, deviceKey, null), $completion);
    }

    /**
     * The call blocks the calling thread, so callers reach it through the IO-dispatcher entry
     * points. Checked IOException and JSONException escape unchanged through sneakyThrow, even
     * though the method declares none.
     */
    public final JSONObject sendRequest(String path, String method, JSONObject body, String deviceKey) {
        try {
            URL requestUrl = URI.create(baseUrl + path).toURL();
            HttpURLConnection http = (HttpURLConnection) requestUrl.openConnection();

            try {
                http.setRequestMethod(method);
                // The connect timeout is 10 s and the read timeout is 30 s; a timeout surfaces as
                // the connection's exception.
                http.setConnectTimeout(10000);
                http.setReadTimeout(30000);
                http.setRequestProperty("Accept", "application/json");

                // A null, empty or whitespace-only key leaves the header out entirely.
                if (deviceKey != null && !StringsKt.isBlank(deviceKey)) {
                    http.setRequestProperty("X-Device-Key", deviceKey);
                }

                if (body != null) {
                    // setDoOutput must come before getOutputStream; asking for the stream also
                    // opens the connection.
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream outputStream = http.getOutputStream();
                    try {
                        byte[] bytes = body.toString().getBytes(TextCharsets.UTF_8);
                        outputStream.write(bytes);
                    } catch (Throwable writeError) {
                        try {
                            throw writeError;
                        } catch (Throwable rethrown) {
                            // On a write failure the stream is closed together with the original
                            // error before it propagates, so the stream is not leaked. The plain
                            // close below runs only after a successful write.
                            CloseHelper.closeFinally(outputStream, writeError);
                            throw rethrown;
                        }
                    }
                    outputStream.close();
                }

                // Reading the status sends the request if it has not gone out yet, and waits for
                // the reply headers.
                int responseCode = http.getResponseCode();
                // The error stream may be null when a failed reply has no body; that case ends as
                // empty text below.
                InputStream inputStream = (responseCode >= 200 && responseCode < 300)
                        ? http.getInputStream()
                        : http.getErrorStream();

                String responseText = null;
                if (inputStream != null) {
                    InputStreamReader isr = new InputStreamReader(inputStream, TextCharsets.UTF_8);
                    BufferedReader reader = new BufferedReader(isr, 8192);
                    try {
                        responseText = CharStreamsKt.readText(reader);
                    } catch (Throwable readError) {
                        try {
                            throw readError;
                        } catch (Throwable rethrown) {
                            CloseHelper.closeFinally(reader, readError);
                            throw rethrown;
                        }
                    }
                    reader.close();
                }

                if (responseText == null) {
                    responseText = "";
                }

                // Any status outside 200–299 throws, even if the body parsed. For example, a 404
                // with body {"message":"gone"} throws ApiException("gone") with statusCode 404.
                if (responseCode < 200 || responseCode >= 300) {
                    ApiException ex = new ApiException(errorMessage(responseCode, responseText));
                    ex.statusCode = responseCode;
                    throw ex;
                }

                // A blank body, such as from a 204, yields an empty object. A body that is a JSON
                // array or plain text throws JSONException.
                return StringsKt.isBlank(responseText) ? new JSONObject() : new JSONObject(responseText);
            } finally {
                // Disconnecting in finally releases the connection on both the return path and the
                // throw path.
                http.disconnect();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /** The same request as sendRequest. */
    public final JSONObject request(String path, String method, JSONObject body, String deviceKey) {
        return sendRequest(path, method, body, deviceKey);
    }

    /** One incident of a sync page or alert list; a JSON null becomes null. */
    public final IncidentEntity parseIncident(JSONObject json) throws JSONException {
        // The fields id, type, title and startedAt are required, and getString throws
        // JSONException when one is absent. source defaults to "List", ended defaults to false,
        // and the last argument is always null.
        return new IncidentEntity(json.getString("id"), json.getString("type"), json.getString("title"),
                json.getString("startedAt"), text(json, "road"), text(json, "address"), text(json, "endedAt"),
                json.isNull("latitude") ? null : json.getDouble("latitude"),
                json.isNull("longitude") ? null : json.getDouble("longitude"),
                json.optString("source", "List"), json.optBoolean("ended"), text(json, "subType"),
                text(json, "lane"), text(json, "nodeFrom"), text(json, "nodeTo"), text(json, "provider"),
                text(json, "trafficStatus"), text(json, "severity"), text(json, "locationType"),
                text(json, "controlType"), null);
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so both give null.
     * Other values come back through optString as text, so a number 5 becomes "5".
     */
    static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * When bit 8 of mask is set, the device key is dropped and the GET goes out without the key
     * header. It never sends a body.
     */
    public static JSONObject getJson$default(ApiClient apiClient, String path, String deviceKey, int mask) {
        return apiClient.sendRequest(path, "GET", null, (mask & 8) != 0 ? null : deviceKey);
    }

    /**
     * The fixed fallback text with the status code is used when the body is not a JSON object or
     * its "message" is missing or blank. For example, an HTML 502 page makes the JSONObject
     * constructor throw, which becomes a Failure and returns the fallback ending in "(502)".
     */
    public static String errorMessage(int statusCode, String responseText) {
        Object messageOrFailure;
        try {
            JSONObject json = new JSONObject(responseText);
            String message = json.optString("message");
            if (StringsKt.isBlank(message)) {
                message = null;
            }
            if (message == null) {
                message = "서버 요청 실패 (" + statusCode + ")";
            }
            messageOrFailure = message;
        } catch (Throwable th) {
            messageOrFailure = ResultKt.createFailure(th);
        }

        if (messageOrFailure instanceof Failure) {
            return "서버 요청 실패 (" + statusCode + ")";
        }
        return (String) messageOrFailure;
    }

    /**
     * eventDetailTypes and radiusKm are required, and a missing one throws JSONException before
     * the quiet-hours checks run. Both quiet-hour keys must be present, or IOException is thrown;
     * an explicit null is allowed and maps to a null Integer.
     */
    public static final NotificationSettings parseSettings(ApiClient apiClient, JSONObject json)
            throws IOException, JSONException {
        JSONArray eventTypesJson = json.getJSONArray("eventDetailTypes");
        double radiusKm = json.getDouble("radiusKm");
        // until(0, n) covers indices 0 to n−1, so an empty array gives an empty set.
        IntRange indices = RangesKt.until(0, eventTypesJson.length());
        ArrayList eventTypeList = new ArrayList(CollectionUtils.sizeOrDefault(indices));
        Iterator it = indices.iterator();
        while (it.hasNext()) {
            eventTypeList.add(eventTypesJson.getString(((IntProgressionIterator) it).nextInt()));
        }
        // Duplicate type strings collapse into a single entry.
        Set eventTypes = CollectionSets.toSet(eventTypeList);
        if (!json.has("quietStartMinutes")) {
            throw new IOException("알림설정 응답이 올바르지 않습니다.");
        }
        Integer quietEnd = null;
        Integer quietStart = json.isNull("quietStartMinutes") ? null : Integer.valueOf(json.getInt("quietStartMinutes"));
        if (!json.has("quietEndMinutes")) {
            throw new IOException("알림설정 응답이 올바르지 않습니다.");
        }
        if (!json.isNull("quietEndMinutes")) {
            quietEnd = Integer.valueOf(json.getInt("quietEndMinutes"));
        }
        return new NotificationSettings(radiusKm, eventTypes, quietStart, quietEnd);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
