package unnamed

/** Result of an incident load: the number of incidents now held (-1 when none were loaded) and the failure, if any. */
open class SyncOutcome(val count: Int) {
    /**
     * null means success; SyncFailure sets it at construction.
     */
    var error: Throwable? = null
}
