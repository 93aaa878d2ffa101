package unnamed

/** One work: its worker, input, constraints and backoff, and how often it has run. */
class WorkSpec(@JvmField val workerClass: Class<out CoroutineWorker>) {
    var input = WorkData(emptyMap())
    lateinit var constraints: WorkConstraints
    var backoffPolicy = BackoffMode.EXPONENTIAL
    var backoffDelay = 30000L
    var runAttemptCount = 0

    /** The wait after the latest of [runAttemptCount] attempts asked for a retry; at most five hours. */
    fun backoffDelayMillis(): Long = when (backoffPolicy) {
        // 30000 ms doubles per attempt: attempt 1 waits 30 s, 2 waits 60 s, 3 waits 120 s.
        BackoffMode.EXPONENTIAL -> Math.scalb(backoffDelay.toDouble(), runAttemptCount - 1).toLong()
    }.coerceAtMost(18000000L)
}
