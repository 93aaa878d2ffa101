package unnamed

/** How the wait before a retried work grows (androidx.work's BackoffPolicy). */
enum class BackoffMode {
    /** The backoff delay doubles with each failed attempt. */
    EXPONENTIAL,
}
