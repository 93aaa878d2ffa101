package unnamed

/** Releases what a step held (a lock, a file), once the step ends either way. */
fun interface ResourceRelease {
    /**
     * A fun interface, so a Kotlin lambda can stand in for it.
     */
    fun release()
}
