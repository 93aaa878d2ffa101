// Stand-in for the app's backend at https://api.example, which can't be had here: every endpoint
// unnamed.ApiClient and its request classes call, on the JDK's HttpServer bound to 127.0.0.1.
// State is kept in memory; incidents come from incidents.json next to this folder. Requests carry
// the device credential in X-Device-Key, but the sealed sync names its device only by the JWE
// header's kid; refusals are non-2xx with {"message": ...}.
//   GET  /api/status                  server status and the event-type catalog
//   POST /api/devices/register        register or update a device -> device.deviceCode, accessKey
//   POST /api/devices/preferences     location and notifications-enabled flag
//   GET  /api/devices/settings        notification settings;  PUT: upload them (paid devices)
//   GET  /api/alerts                  active incidents within the device's radius and types
//   POST /api/subscriptions           apply for the paid plan (stays Pending until approve(id))
//   GET  /api/subscriptions/status    subscription state of the calling device
//   GET  /api/subscriptions/{id}      one subscription
//   POST /api/mobile/incidents/sync   sealed (compact JWE) paged incident sync
// Run as a process: java server.ApiServer [port=8080] [data file]; in tests: start(0) ... stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    public static final int PAGE_SIZE = 5;
    public static final String DEFAULT_DATA = "stubs/server/incidents.json";
    static final Duration PLAN_LENGTH = Duration.ofDays(30);
    // The client refuses early renewal while expiry is at least 5 days away; the server agrees.
    static final Duration RENEWAL_WINDOW = Duration.ofDays(5);
    static final String[] INCIDENT_FIELDS = {"id", "source", "type", "subType", "title", "road", "lane",
        "address", "latitude", "longitude", "startedAt", "endedAt", "ended", "nodeFrom", "nodeTo", "provider",
        "trafficStatus", "severity", "locationType", "controlType", "updatedAt"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The port actually bound (a free one when started with 0). */
    public final int port;
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<JSONObject> incidents;
    private final JSONArray eventTypes;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private boolean verbose;

    private static final class Device {
        String deviceCode, accessKey, installId, fcmToken, timeZoneId, registeredAt, updatedAt;
        double latitude, longitude, radiusKm;
        List<String> eventDetailTypes;
        boolean enabled;
        Integer quietStart, quietEnd;
        // The latest application, and the latest approved one (they differ while a renewal waits).
        String subscriptionId, paidSubscriptionId;
    }

    private static final class Subscription {
        String id, deviceCode, applicantName, phone, depositorName, plan, status, createdAt, approvedAt;
        long amount;
        Instant expiresAt;
        boolean cancellationScheduled;

        boolean pending() {
            return status.equals("Pending") || status.equals("RenewalPending");
        }

        boolean paidAt(Instant now) {
            return expiresAt != null && expiresAt.isAfter(now);
        }
    }

    private ApiServer(HttpServer http, ExecutorService executor, List<JSONObject> incidents, JSONArray eventTypes) {
        this.http = http;
        this.executor = executor;
        this.incidents = incidents;
        this.eventTypes = eventTypes;
        this.port = http.getAddress().getPort();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the data file of jroad.server.data or DEFAULT_DATA. */
    public static ApiServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("jroad.server.data", DEFAULT_DATA)));
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        JSONObject data;
        List<JSONObject> incidents = new ArrayList<>();
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            JSONArray items = data.getJSONArray("incidents");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Every reply item carries every field, JSON null where the data has none.
                for (String field : INCIDENT_FIELDS) {
                    if (!item.has(field)) {
                        item.put(field, JSONObject.NULL);
                    }
                }
                incidents.add(item);
            }
            // Newest first, then by id, so paging walks one stable order.
            incidents.sort(Comparator.comparing((JSONObject o) -> o.optString("startedAt")).reversed()
                    .thenComparing(o -> o.optString("id")));
        } catch (JSONException e) {
            throw new IOException("bad incident data in " + dataFile + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "jroad-server");
            thread.setDaemon(true);
            return thread;
        });
        ApiServer server = new ApiServer(http, executor, incidents, data.optJSONArray("eventTypes"));
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook (no endpoint does this): approves a pending application for PLAN_LENGTH. */
    public synchronized void approve(String subscriptionId) {
        Subscription s = subscriptions.get(subscriptionId);
        if (s == null || !s.pending()) {
            throw new IllegalStateException("no pending subscription " + subscriptionId);
        }
        Instant now = now();
        Device device = devices.get(s.deviceCode);
        Subscription previous = subscriptions.get(device.paidSubscriptionId);
        // A renewal continues from the current expiry instead of today.
        Instant from = previous != null && previous.paidAt(now) ? previous.expiresAt : now;
        s.expiresAt = from.plus(PLAN_LENGTH);
        s.status = "Active";
        s.approvedAt = now.toString();
        device.paidSubscriptionId = s.id;
    }

    /** Test hook: schedules the cancellation of an active subscription; it stays paid until it expires. */
    public synchronized void cancel(String subscriptionId) {
        Subscription s = subscriptions.get(subscriptionId);
        if (s == null || !s.status.equals("Active")) {
            throw new IllegalStateException("no active subscription " + subscriptionId);
        }
        s.cancellationScheduled = true;
    }

    /** Test view: every device as the register reply shows it. */
    public synchronized JSONArray devices() throws JSONException {
        JSONArray all = new JSONArray();
        for (Device d : devices.values()) {
            all.put(deviceJson(d));
        }
        return all;
    }

    /** Test view: every subscription, oldest first. */
    public synchronized JSONArray subscriptions() throws JSONException {
        JSONArray all = new JSONArray();
        for (Subscription s : subscriptions.values()) {
            all.put(subscriptionJson(s, now()));
        }
        return all;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("JRoad server stand-in on http://127.0.0.1:" + server.port
                + " (" + server.incidents.size() + " incidents); Ctrl-C stops it");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String key = exchange.getRequestHeaders().getFirst("X-Device-Key");
            Object reply;
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), key, body);
            }
            if (reply instanceof String) {
                type = "application/jose";
            }
            text = reply.toString();
        } catch (ApiError e) {
            status = e.status;
            text = message(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            text = message("요청 본문이 올바르지 않습니다: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            text = message("서버 오류가 발생했습니다.");
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String message(String message) {
        try {
            return new JSONObject().put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(String method, String path, String key, String body) throws JSONException {
        switch (path) {
            case "/api/status":
                only("GET", method);
                return serverStatus();
            case "/api/devices/register":
                only("POST", method);
                return register(json(body));
            case "/api/devices/preferences":
                only("POST", method);
                return preferences(device(key), json(body));
            case "/api/devices/settings":
                if (method.equals("PUT")) {
                    return uploadSettings(device(key), json(body));
                }
                only("GET", method);
                return settingsJson(device(key));
            case "/api/alerts":
                only("GET", method);
                return alerts(device(key));
            case "/api/subscriptions":
                only("POST", method);
                return applyForSubscription(device(key), json(body));
            case "/api/subscriptions/status":
                only("GET", method);
                return subscriptionStatus(device(key));
            case "/api/mobile/incidents/sync":
                only("POST", method);
                // The sealed request carries no credential: its kid names the device whose key opens it.
                Device sealer = devices.get(CompactJwe.keyId(body));
                if (sealer == null) {
                    throw new ApiError(401, "등록되지 않은 기기입니다.");
                }
                return sync(sealer, sealer.accessKey, body);
            default:
                if (path.startsWith("/api/subscriptions/")) {
                    only("GET", method);
                    Subscription s = subscriptions.get(path.substring("/api/subscriptions/".length()));
                    if (s == null) {
                        throw new ApiError(404, "구독 신청 내역을 찾을 수 없습니다.");
                    }
                    return subscriptionJson(s, now());
                }
                throw new ApiError(404, "요청한 경로를 찾을 수 없습니다.");
        }
    }

    private JSONObject serverStatus() throws JSONException {
        return new JSONObject().put("status", "ok").put("serverTimeUtc", now().toString())
                .put("incidentCount", incidents.size())
                .put("eventTypes", eventTypes == null ? new JSONArray() : eventTypes);
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String installId = text(body, "installId");
        String fcmToken = text(body, "fcmToken");
        double[] location = location(body, true);
        double radiusKm = radius(body);
        List<String> types = types(body);
        boolean enabled = flag(body, "locationNotificationsEnabled");
        Integer quietStart = quiet(body, "quietStartMinutes");
        Integer quietEnd = quiet(body, "quietEndMinutes");
        Device d = null;
        for (Device each : devices.values()) {
            if (each.installId.equals(installId)) {
                d = each;
            }
        }
        // One device per install: registering again keeps its code and key and updates the rest.
        if (d == null) {
            d = new Device();
            d.installId = installId;
            d.deviceCode = "JRD-" + HexFormat.of().withUpperCase().formatHex(randomBytes(4));
            d.accessKey = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32));
            d.registeredAt = now().toString();
            devices.put(d.deviceCode, d);
        }
        d.fcmToken = fcmToken;
        d.latitude = location[0];
        d.longitude = location[1];
        d.radiusKm = radiusKm;
        d.eventDetailTypes = types;
        d.enabled = enabled;
        d.quietStart = quietStart;
        d.quietEnd = quietEnd;
        if (body.has("timeZoneId") && !body.isNull("timeZoneId")) {
            d.timeZoneId = body.getString("timeZoneId");
        }
        d.updatedAt = now().toString();
        return new JSONObject().put("device", deviceJson(d)).put("accessKey", d.accessKey);
    }

    private JSONObject preferences(Device d, JSONObject body) throws JSONException {
        double[] location = location(body, true);
        boolean enabled = flag(body, "locationNotificationsEnabled");
        d.latitude = location[0];
        d.longitude = location[1];
        d.enabled = enabled;
        d.updatedAt = now().toString();
        return new JSONObject().put("device", deviceJson(d));
    }

    private JSONObject uploadSettings(Device d, JSONObject body) throws JSONException {
        Subscription paid = subscriptions.get(d.paidSubscriptionId);
        if (paid == null || !paid.paidAt(now())) {
            throw new ApiError(403, "구독 중인 기기만 서버에 설정을 저장할 수 있습니다.");
        }
        double radiusKm = radius(body);
        List<String> types = types(body);
        Integer quietStart = quiet(body, "quietStartMinutes");
        Integer quietEnd = quiet(body, "quietEndMinutes");
        d.radiusKm = radiusKm;
        d.eventDetailTypes = types;
        d.quietStart = quietStart;
        d.quietEnd = quietEnd;
        d.updatedAt = now().toString();
        return settingsJson(d);
    }

    private JSONObject alerts(Device d) throws JSONException {
        JSONArray items = new JSONArray();
        Instant now = now();
        for (JSONObject incident : incidents) {
            if (!d.enabled || ended(incident, now) || incident.isNull("latitude") || incident.isNull("longitude")) {
                continue;
            }
            double km = distanceKm(d.latitude, d.longitude, incident.getDouble("latitude"), incident.getDouble("longitude"));
            boolean typeWanted = d.eventDetailTypes.isEmpty()
                    || d.eventDetailTypes.contains(incident.optString("type"))
                    || d.eventDetailTypes.contains(incident.optString("subType"));
            if (km <= d.radiusKm && typeWanted) {
                items.put(new JSONObject(incident.toString()).put("distanceKm", Math.round(km * 10) / 10.0));
            }
        }
        return new JSONObject().put("items", items);
    }

    private JSONObject applyForSubscription(Device d, JSONObject body) throws JSONException {
        if (!text(body, "deviceCode").equals(d.deviceCode)) {
            throw new ApiError(403, "다른 기기의 구독은 신청할 수 없습니다.");
        }
        Subscription s = new Subscription();
        s.applicantName = text(body, "applicantName");
        s.phone = text(body, "phone");
        s.depositorName = text(body, "depositorName");
        s.plan = text(body, "plan");
        s.amount = body.optLong("amount", 0);
        if (s.amount <= 0) {
            throw new ApiError(400, "결제 금액이 올바르지 않습니다.");
        }
        double radiusKm = radius(body);
        List<String> types = types(body);
        boolean enabled = flag(body, "locationNotificationsEnabled");
        Integer quietStart = quiet(body, "quietStartMinutes");
        Integer quietEnd = quiet(body, "quietEndMinutes");
        double[] location = location(body, false);

        Instant now = now();
        Subscription latest = subscriptions.get(d.subscriptionId);
        if (latest != null && latest.pending()) {
            throw new ApiError(409, "이미 신청한 내역이 있습니다.");
        }
        Subscription paid = subscriptions.get(d.paidSubscriptionId);
        boolean active = paid != null && paid.paidAt(now);
        if (active && !paid.cancellationScheduled && !paid.expiresAt.isBefore(now.plus(RENEWAL_WINDOW))) {
            throw new ApiError(409, "현재 구독 중입니다. 연장 신청 기간에 다시 이용해 주세요.");
        }
        s.id = "sub-" + HexFormat.of().formatHex(randomBytes(6));
        s.deviceCode = d.deviceCode;
        s.status = active ? "RenewalPending" : "Pending";
        s.createdAt = now.toString();
        subscriptions.put(s.id, s);
        d.subscriptionId = s.id;
        // The application carries the settings kept on the device; they take effect now.
        d.radiusKm = radiusKm;
        d.eventDetailTypes = types;
        d.enabled = enabled;
        d.quietStart = quietStart;
        d.quietEnd = quietEnd;
        if (location != null) {
            d.latitude = location[0];
            d.longitude = location[1];
        }
        if (body.has("timeZoneId") && !body.isNull("timeZoneId")) {
            d.timeZoneId = body.getString("timeZoneId");
        }
        d.updatedAt = now.toString();
        return subscriptionJson(s, now);
    }

    private JSONObject subscriptionStatus(Device d) throws JSONException {
        Instant now = now();
        Subscription latest = subscriptions.get(d.subscriptionId);
        Subscription paid = subscriptions.get(d.paidSubscriptionId);
        String state;
        if (latest == null) {
            state = "None";
        } else if (latest.pending()) {
            state = latest.status;
        } else {
            state = paid.paidAt(now) ? "Active" : "Expired";
        }
        return new JSONObject().put("state", state)
                .put("subscriptionId", latest == null ? JSONObject.NULL : latest.id)
                .put("isPaid", paid != null && paid.paidAt(now))
                .put("expiresAt", paid == null ? JSONObject.NULL : paid.expiresAt.toString())
                .put("cancellationScheduled", paid != null && paid.cancellationScheduled)
                .put("renewable", paid != null);
    }

    /** Opens the sealed cursor request, takes one page and seals the reply with the same key. */
    private String sync(Device d, String deviceKey, String body) throws JSONException {
        CompactJwe.Opened request = CompactJwe.open(body, deviceKey);
        if (request.header.optLong("exp", 0) < now().getEpochSecond()) {
            throw new ApiError(401, "암호화 요청이 만료되었습니다.");
        }
        JSONObject query = new JSONObject(request.payload);
        if (!query.has("cursor")) {
            throw new ApiError(400, "cursor가 필요합니다.");
        }
        int offset = 0;
        Instant since = null;
        String sinceText = "";
        if (!query.isNull("cursor")) {
            // The cursor carries the offset and the first page's lastSyncAtUtc.
            try {
                String[] cursor = new String(Base64.getUrlDecoder().decode(query.getString("cursor")),
                        StandardCharsets.UTF_8).split("\\|", -1);
                offset = Integer.parseInt(cursor[0]);
                sinceText = cursor[1];
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                throw new ApiError(400, "잘못된 cursor입니다.");
            }
        } else if (query.has("lastSyncAtUtc") && !query.isNull("lastSyncAtUtc")) {
            sinceText = query.getString("lastSyncAtUtc");
        }
        if (!sinceText.isEmpty()) {
            since = instant(sinceText, "lastSyncAtUtc");
        }
        List<JSONObject> changed = new ArrayList<>();
        for (JSONObject incident : incidents) {
            if (since == null || !instant(incident.optString("updatedAt"), "updatedAt").isBefore(since)) {
                changed.add(incident);
            }
        }
        JSONArray items = new JSONArray();
        int end = Math.min(offset + PAGE_SIZE, changed.size());
        for (int i = offset; i < end; i++) {
            items.put(changed.get(i));
        }
        Object next = end < changed.size()
                ? Base64.getUrlEncoder().withoutPadding()
                        .encodeToString((end + "|" + sinceText).getBytes(StandardCharsets.UTF_8))
                : JSONObject.NULL;
        JSONObject page = new JSONObject().put("items", items).put("nextCursor", next);
        JSONObject header = new JSONObject().put("alg", "dir").put("enc", "A256GCM")
                .put("kid", d.deviceCode).put("iat", now().getEpochSecond());
        return CompactJwe.seal(header, page.toString(), deviceKey);
    }

    private JSONObject deviceJson(Device d) throws JSONException {
        return new JSONObject().put("deviceCode", d.deviceCode).put("installId", d.installId)
                .put("fcmToken", d.fcmToken)
                .put("location", new JSONObject().put("latitude", d.latitude).put("longitude", d.longitude))
                .put("radiusKm", d.radiusKm).put("eventDetailTypes", new JSONArray(d.eventDetailTypes))
                .put("locationNotificationsEnabled", d.enabled)
                .put("timeZoneId", d.timeZoneId == null ? JSONObject.NULL : d.timeZoneId)
                .put("quietStartMinutes", orNull(d.quietStart)).put("quietEndMinutes", orNull(d.quietEnd))
                .put("subscriptionId", d.subscriptionId == null ? JSONObject.NULL : d.subscriptionId)
                .put("registeredAtUtc", d.registeredAt).put("updatedAtUtc", d.updatedAt);
    }

    private static JSONObject settingsJson(Device d) throws JSONException {
        return new JSONObject().put("radiusKm", d.radiusKm).put("eventDetailTypes", new JSONArray(d.eventDetailTypes))
                .put("quietStartMinutes", orNull(d.quietStart)).put("quietEndMinutes", orNull(d.quietEnd));
    }

    private static JSONObject subscriptionJson(Subscription s, Instant now) throws JSONException {
        String status = s.status.equals("Active") && !s.paidAt(now) ? "Expired" : s.status;
        return new JSONObject().put("subscriptionId", s.id).put("deviceCode", s.deviceCode)
                .put("plan", s.plan).put("amount", s.amount).put("status", status)
                .put("isPaid", s.status.equals("Active") && s.paidAt(now))
                .put("createdAtUtc", s.createdAt)
                .put("approvedAtUtc", s.approvedAt == null ? JSONObject.NULL : s.approvedAt)
                .put("expiresAt", s.expiresAt == null ? JSONObject.NULL : s.expiresAt.toString())
                .put("cancellationScheduled", s.cancellationScheduled);
    }

    /** The device whose access key, or else whose push token, the X-Device-Key header holds. */
    private Device device(String key) {
        if (key == null || key.isBlank()) {
            throw new ApiError(401, "기기 인증이 필요합니다.");
        }
        for (Device d : devices.values()) {
            if (d.accessKey.equals(key)) {
                return d;
            }
        }
        for (Device d : devices.values()) {
            if (key.equals(d.fcmToken)) {
                return d;
            }
        }
        throw new ApiError(401, "등록되지 않은 기기입니다.");
    }

    private static void only(String expected, String method) {
        if (!expected.equals(method)) {
            throw new ApiError(405, "허용되지 않는 요청 방식입니다.");
        }
    }

    private static JSONObject json(String body) throws JSONException {
        if (body.isBlank()) {
            throw new ApiError(400, "요청 본문이 필요합니다.");
        }
        return new JSONObject(body);
    }

    private static String text(JSONObject body, String name) {
        Object value = body.opt(name);
        if (!(value instanceof String) || ((String) value).isBlank()) {
            throw new ApiError(400, name + " 값이 필요합니다.");
        }
        return (String) value;
    }

    private static boolean flag(JSONObject body, String name) {
        Object value = body.opt(name);
        if (!(value instanceof Boolean)) {
            throw new ApiError(400, name + " 값이 필요합니다.");
        }
        return (Boolean) value;
    }

    /** {latitude, longitude} of "location", or null when absent and not required. */
    private static double[] location(JSONObject body, boolean required) throws JSONException {
        JSONObject location = body.optJSONObject("location");
        if (location == null) {
            if (required) {
                throw new ApiError(400, "location 값이 필요합니다.");
            }
            return null;
        }
        double latitude = location.optDouble("latitude");
        double longitude = location.optDouble("longitude");
        if (!(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)) {
            throw new ApiError(400, "위치 좌표가 올바르지 않습니다.");
        }
        return new double[]{latitude, longitude};
    }

    private static double radius(JSONObject body) {
        double radiusKm = body.optDouble("radiusKm");
        // The same range the settings screen allows: 0 < r <= 500 (NaN, i.e. missing, fails too).
        if (!(radiusKm > 0 && radiusKm <= 500)) {
            throw new ApiError(400, "알림 반경은 0km 초과 500km 이하여야 합니다.");
        }
        return radiusKm;
    }

    private static List<String> types(JSONObject body) throws JSONException {
        JSONArray array = body.optJSONArray("eventDetailTypes");
        if (array == null) {
            throw new ApiError(400, "eventDetailTypes 값이 필요합니다.");
        }
        List<String> types = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            types.add(array.getString(i));
        }
        return types;
    }

    /** Minutes after midnight, 0..1439; absent or JSON null means no quiet time. */
    private static Integer quiet(JSONObject body, String name) throws JSONException {
        if (!body.has(name) || body.isNull(name)) {
            return null;
        }
        int minutes = body.getInt(name);
        if (minutes < 0 || minutes > 1439) {
            throw new ApiError(400, name + " 값은 0~1439분이어야 합니다.");
        }
        return minutes;
    }

    private static Instant instant(String text, String name) {
        try {
            return Instant.parse(text);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, name + " 시각 형식이 올바르지 않습니다.");
        }
    }

    private static boolean ended(JSONObject incident, Instant now) {
        if (incident.optBoolean("ended")) {
            return true;
        }
        return !incident.isNull("endedAt") && instant(incident.optString("endedAt"), "endedAt").isBefore(now);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object orNull(Integer value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static byte[] randomBytes(int count) {
        byte[] random = new byte[count];
        RANDOM.nextBytes(random);
        return random;
    }

    private static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS);
    }
}
