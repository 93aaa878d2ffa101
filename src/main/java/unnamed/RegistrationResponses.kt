package unnamed

import org.json.JSONException
import org.json.JSONObject

/** Puts the value only when there is one; an absent key is left out of the request. */
fun putOptional(json: JSONObject, key: String, value: Int?) {
    if (value != null) {
        json.put(key, value)
    }
}

/** The string at key; a missing, null or blank value throws JSONException. */
fun getRequiredString(json: JSONObject, key: String): String {
    // isNull is true for both a missing key and JSON null. Both become "" and throw below, so
    // getString never sees a missing key.
    val value = if (json.isNull(key)) "" else json.getString(key)
    if (value.isBlank()) {
        throw JSONException("$key is missing")
    }
    return value
}
