package unnamed

/** A failed incident load: the error and the number of incidents still held. */
class SyncFailure(e: Throwable, count: Int) : SyncOutcome(count) {
    init {
        // Set at construction, so error is non-null unless reassigned later.
        error = e
    }
}
