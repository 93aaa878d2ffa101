package unnamed;

/** kotlin's checkNotNull failure: throws IllegalStateException with the message. */
public final class Assertions {

    private Assertions() {
    }

    /**
     * Declared void, so a caller still needs its own throw or return after the call.
     */
    public static void fail(String message) {
        IllegalState.fail(message);
    }
}
