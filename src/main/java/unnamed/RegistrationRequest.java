/*
 * Coroutine body that makes one incident sync call. It builds a JSON request from a cursor, or
 * from lastSyncAtUtc when there is no cursor, and seals it as a compact JWE-style string using
 * direct AES-256-GCM, keyed by the SHA-256 of deviceKey. It POSTs this to the sync endpoint under
 * apiClient.baseUrl, checks that the reply has the same five-part shape, decrypts it with the same
 * key, and returns a SyncPage of parsed incidents and the next cursor. Any failure is rethrown
 * unchecked.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RegistrationRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the cursor handed to create. invokeSuspend reads it as a String, where null means
     * there is no cursor.
     */
    public Object result;

    public final String lastSyncAtUtc;

    public final ApiClient apiClient;

    public final String deviceKey;

    public final String keyId;

    public RegistrationRequest(String lastSyncAtUtc, ApiClient apiClient, String deviceKey, String keyId, Continuation continuation) {
        super(2, continuation);
        this.lastSyncAtUtc = lastSyncAtUtc;
        this.apiClient = apiClient;
        this.deviceKey = deviceKey;
        this.keyId = keyId;
    }

    @Override
    public final Object invoke(Object cursor, Object continuation) {
        // create stores the incoming cursor in result on a fresh instance, so every call runs with
        // its own cursor.
        RegistrationRequest registrationRequest = (RegistrationRequest) create((String) cursor, (Continuation) continuation);
        return registrationRequest.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object result, Continuation completion) {
        RegistrationRequest request = new RegistrationRequest(this.lastSyncAtUtc, this.apiClient, this.deviceKey, this.keyId, completion);
        request.result = result;

        return request;
    }

    @Override
    public final Object invokeSuspend(Object resumeValue) {
        try {
            String cursor = (String) result;
            ResultKt.throwOnFailure(resumeValue);
            // A null cursor is sent as JSON null and also adds lastSyncAtUtc, itself possibly
            // null, so the request carries both keys. With a cursor, only cursor is sent.
            JSONObject body = new JSONObject().put("cursor", cursor == null ? JSONObject.NULL : cursor);
            if (cursor == null) {
                Object lastSyncAtUtc = this.lastSyncAtUtc;
                if (lastSyncAtUtc == null) {
                    lastSyncAtUtc = JSONObject.NULL;
                }
                body.put("lastSyncAtUtc", lastSyncAtUtc);
            }
            String requestJson = body.toString();

            // Protected header: direct key use with A256GCM, the key id, issued-at and an expiry
            // 120 seconds later in epoch seconds, and a UUID without dashes as the token id. For
            // example, iat 1000 gives exp 1120.
            JSONObject header = new JSONObject()
                    .put("alg", "dir")
                    .put("enc", "A256GCM")
                    .put("kid", keyId)
                    .put("iat", System.currentTimeMillis() / 1000)
                    .put("exp", System.currentTimeMillis() / 1000 + 120)
                    .put("jti", JvmStringUtils.replace(UUID.randomUUID().toString(), "-", ""));

            Charset charset = TextCharsets.UTF_8;
            byte[] headerBytes = header.toString().getBytes(charset);
            // Unpadded, URL-safe Base64 without line breaks is the base64url form the compact
            // format uses, and the same flags encode every part below.
            String headerBase64 = Base64.encodeToString(headerBytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

            // A 12-byte IV is the usual GCM nonce length, and a new random one is drawn for each
            // request.
            byte[] iv = new byte[12];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            // The AES key is the SHA-256 digest of the device key
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(deviceKey.getBytes(charset));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);

            // The encoded header string is the additional authenticated data, so the header is
            // authenticated but not encrypted, and changing any of its bytes makes decryption
            // fail.
            cipher.updateAAD(headerBase64.getBytes(TextCharsets.US_ASCII));

            // doFinal returns the ciphertext followed by the 16-byte tag
            byte[] sealed = cipher.doFinal(requestJson.getBytes(charset));
            String encodedIv = Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            // The sealed output is split in two. For example, a 40-byte plaintext gives 56 sealed
            // bytes: bytes 0 to 39 become the ciphertext part and bytes 40 to 55 the tag part.
            String encodedCiphertext = Base64.encodeToString(Arrays.copyOf(sealed, sealed.length - 16),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            ArrayChecks.checkToIndex(sealed.length, sealed.length);
            String encodedTag = Base64.encodeToString(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            // The five parts are joined with dots. The second part, the encrypted key, is empty
            // because dir mode uses the shared key directly.
            String compact = CollectionUtils.joinToString(
                    ArrayUtils.asList(new String[]{headerBase64, "", encodedIv, encodedCiphertext, encodedTag}),
                    ".", null, null, null, 62);
            URL url = URI.create(apiClient.baseUrl + "/api/mobile/incidents/sync").toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            String responseText = "";
            try {
                connection.setRequestMethod("POST");
                // The connect timeout is 10 seconds and the read timeout is 30 seconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept", "application/jose, application/json");
                // The device key seals the body and is never sent: the header's kid names the
                // device, whose stored key the server opens it with.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/jose");

                try (OutputStream outputStream = connection.getOutputStream()) {
                    byte[] requestBytes = compact.getBytes(charset);

                    outputStream.write(requestBytes);
                }

                int responseCode = connection.getResponseCode();
                InputStream stream;
                // For non-2xx codes the body comes from the error stream, which can be null. In
                // that case responseText stays empty.
                if (responseCode < 200 || responseCode >= 300) {
                    stream = connection.getErrorStream();
                } else {
                    stream = connection.getInputStream();
                }

                String text = null;

                if (stream != null) {
                    InputStreamReader streamReader = new InputStreamReader(stream, charset);
                    try (BufferedReader reader = new BufferedReader(streamReader, 8192)) {
                        text = CharStreamsKt.readText(reader);
                    }
                }

                if (text != null) {
                    responseText = text;
                }

                // The body is read before this check so the error message can include it, and
                // statusCode carries the HTTP code to callers.
                if (!(200 <= responseCode && responseCode < 300)) {
                    ApiException exception = new ApiException(ApiClient.errorMessage(
                            responseCode, responseText));
                    exception.statusCode = responseCode;
                    throw exception;
                }
            } finally {
                // The connection is disconnected both after a successful read and when the
                // ApiException is thrown.
                connection.disconnect();
            }

            // The response must split into exactly five dot-separated parts with an empty second
            // part, the same shape as the request. Otherwise an IOException is thrown before any
            // decryption.
            List parts = StringUtils.split(responseText, String.valueOf(new char[]{'.'}[0]));
            if (parts.size() != 5 || ((CharSequence) parts.get(1)).length() > 0) {
                throw new IOException("암호화 응답 형식이 올바르지 않습니다.");
            }

            Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
            MessageDigest responseDigest = MessageDigest.getInstance("SHA-256");
            byte[] responseKey = responseDigest.digest(deviceKey.getBytes(charset));
            // The response IV comes from part 2. Like the parts below, it is unpadded URL-safe
            // Base64 and decoded with the same flags.
            GCMParameterSpec responseSpec = new GCMParameterSpec(128,
                    Base64.decode((String) parts.get(2), Base64.NO_WRAP | Base64.URL_SAFE));

            // The key is derived from deviceKey exactly as for the request, so the response must
            // be sealed with that same key.
            decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(responseKey, "AES"), responseSpec);
            // The response's first part, read as ASCII bytes, is the additional authenticated
            // data, so a changed header fails the tag check.
            byte[] aad = ((String) parts.get(0)).getBytes(TextCharsets.US_ASCII);

            decryptCipher.updateAAD(aad);
            byte[] ciphertext = Base64.decode((String) parts.get(3), Base64.NO_WRAP | Base64.URL_SAFE);
            byte[] tag = Base64.decode((String) parts.get(4), Base64.NO_WRAP | Base64.URL_SAFE);
            // Cipher expects the ciphertext and the tag as one array, so the tag is appended after
            // the ciphertext. For example, 100 and 16 bytes give a 116-byte input.
            byte[] combined = Arrays.copyOf(ciphertext, ciphertext.length + tag.length);
            System.arraycopy(tag, 0, combined, ciphertext.length, tag.length);

            // doFinal verifies the tag and throws AEADBadTagException when the key, IV, header or
            // data do not match.
            byte[] plaintext = decryptCipher.doFinal(combined);

            JSONObject responseJson = new JSONObject(new String(plaintext, charset));
            JSONArray items = responseJson.getJSONArray("items");

            SyncPage page = new SyncPage();
            // Each object in items is mapped through apiClient's parseIncident via a method
            // reference.
            page.items = JsonArrays.map(items, new MethodRef(1, apiClient, ApiClient.class,
                    "parseIncident",
                    "parseIncident(Lorg/json/JSONObject;)Lcom/jcctvpro/jroadsignal/core/model/IncidentEntity;",
                    0, 0, 0));
            // nextCursor must be present but may be JSON null, and a JSON null becomes a null
            // page.nextCursor.
            if (!responseJson.has("nextCursor")) {
                throw new IOException("목록 동기화 응답이 올바르지 않습니다.");
            }

            page.nextCursor = responseJson.isNull("nextCursor")
                    ? null : responseJson.getString("nextCursor");
            return page;
        } catch (Throwable e) {
            // Every throwable, including checked IOException and crypto exceptions, leaves
            // unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception be rethrown without being declared. The
     * RuntimeException return type only lets call sites write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
