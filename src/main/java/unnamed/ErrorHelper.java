package unnamed;

/** kotlin's error(): throws an IllegalStateException with the message. */
public final class ErrorHelper {

    private ErrorHelper() {
    }

    /**
     * Never returns normally, because IllegalState.fail always throws.
     */
    public static void throwIllegalState(String message) {
        IllegalState.fail(message);
    }
}
