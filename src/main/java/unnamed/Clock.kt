package unnamed

/** A source of the current time in milliseconds. */
interface Clock {
    /**
     * Compare only values taken from the same clock.
     */
    fun now(): Long
}
