package unnamed;

/** Argument checks: a null reference throws NullPointerException. */
public final class ArgChecks {

    private ArgChecks() {
    }

    /**
     * Returns the reference, so the check can be written inline.
     */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** The same check at a point its caller reaches only with null, so it always throws there. */
    public static void throwNull(Object reference) {
        // Never returns normally when reference is null.
        checkNotNull(reference);
    }
}
