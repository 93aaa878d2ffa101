package unnamed

/** Supplies a value on request. */
interface ValueProvider {
    /**
     * Returns Any?, so callers cast and check for null themselves.
     */
    fun get(): Any?
}
