/*
 * Gives Java code a static entry point that forwards an optional integer field to putOptional
 * unchanged.
 */
package unnamed;

import org.json.JSONObject;

/** JSON field helpers; putInt is RegistrationResponsesKt.putOptional. */
public final class JsonFields {

    private JsonFields() {
    }

    public static void putInt(JSONObject json, String key, Integer value) {
        RegistrationResponsesKt.putOptional(json, key, value);
    }
}
