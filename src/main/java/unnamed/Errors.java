package unnamed;

/** Reports a failed builder check and lets the caller return its own fallback. */
public final class Errors {

    private Errors() {
    }

    /**
     * Only logs a warning and returns; no exception is thrown.
     */
    public static void nullPointer(String message) {
        IllegalState.warn("NullPointerException: ", message, "");
    }

    public static void illegalState(String message) {
        IllegalState.warn("IllegalStateException: ", message, "");
    }
}
