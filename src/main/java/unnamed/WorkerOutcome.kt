package unnamed

/** How one run of a work ended (WorkerWrapper's WorkerResult). */
sealed class WorkerOutcome {
    /** The worker returned: done, or asking for a [retry]. */
    class Finished(@JvmField val retry: Boolean) : WorkerOutcome()
}
