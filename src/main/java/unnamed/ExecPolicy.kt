package unnamed

/** How a transaction takes its lock. */
enum class ExecPolicy {
    /**
     * DEFERRED takes its lock later than IMMEDIATE, which locks at the start.
     */
    DEFERRED,
    IMMEDIATE,
}
