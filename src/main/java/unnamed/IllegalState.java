package unnamed;

import android.util.Log;

/** Message helpers: fail raises an IllegalStateException, warn logs and lets the caller go on. */
public final class IllegalState {

    private static final String TAG = "IllegalState";

    private IllegalState() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String prefix, Object subject, String suffix) {
        // The subject goes through string concatenation, so a null subject is logged as "null".
        Log.w(TAG, prefix + subject + suffix);
    }
}
