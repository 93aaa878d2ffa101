// Stand-in for the backend's sealing of the incident sync (no real server can be had here):
// compact JWE with "dir" + "A256GCM", the AES key being the SHA-256 digest of the device key,
// laid out exactly as unnamed.RegistrationRequest writes and reads it.
package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class CompactJwe {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CompactJwe() {
    }

    /** An opened message: its protected header and its plaintext. */
    static final class Opened {
        final JSONObject header;
        final String payload;

        Opened(JSONObject header, String payload) {
            this.header = header;
            this.payload = payload;
        }
    }

    /** Header, empty encrypted key, IV, ciphertext, tag; the encoded header is the GCM AAD. */
    static String seal(JSONObject header, String payload, String deviceKey) {
        try {
            String encodedHeader = encode(header.toString().getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(deviceKey), new GCMParameterSpec(128, iv));
            cipher.updateAAD(encodedHeader.getBytes(StandardCharsets.US_ASCII));
            byte[] sealed = cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return encodedHeader + ".." + encode(iv)
                    + "." + encode(Arrays.copyOf(sealed, sealed.length - 16))
                    + "." + encode(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key id that a request's protected header names, before it is opened; "" when none. */
    static String keyId(String compact) {
        try {
            return new JSONObject(new String(decode(compact.trim().split("\\.", -1)[0]), StandardCharsets.UTF_8))
                    .optString("kid");
        } catch (IllegalArgumentException | JSONException e) {
            throw new ApiError(400, "암호화 요청 형식이 올바르지 않습니다.");
        }
    }

    /** Opens a request; a bad layout or header is 400, a key or tag that does not fit is 401. */
    static Opened open(String compact, String deviceKey) {
        String[] parts = compact.trim().split("\\.", -1);
        if (parts.length != 5 || !parts[1].isEmpty()) {
            throw new ApiError(400, "암호화 요청 형식이 올바르지 않습니다.");
        }
        JSONObject header;
        byte[] iv;
        byte[] ciphertext;
        byte[] tag;
        try {
            header = new JSONObject(new String(decode(parts[0]), StandardCharsets.UTF_8));
            iv = decode(parts[2]);
            ciphertext = decode(parts[3]);
            tag = decode(parts[4]);
        } catch (IllegalArgumentException | JSONException e) {
            throw new ApiError(400, "암호화 요청 형식이 올바르지 않습니다.");
        }
        if (!"dir".equals(header.optString("alg")) || !"A256GCM".equals(header.optString("enc"))) {
            throw new ApiError(400, "지원하지 않는 암호화 방식입니다.");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(deviceKey), new GCMParameterSpec(128, iv));
            cipher.updateAAD(parts[0].getBytes(StandardCharsets.US_ASCII));
            byte[] combined = Arrays.copyOf(ciphertext, ciphertext.length + tag.length);
            System.arraycopy(tag, 0, combined, ciphertext.length, tag.length);
            return new Opened(header, new String(cipher.doFinal(combined), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiError(401, "암호화 요청을 확인할 수 없습니다.");
        }
    }

    private static SecretKeySpec key(String deviceKey) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(deviceKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
