package unnamed

/** The empty result of a change check that did not run. */
object Fallback {
    /**
     * Never null here, though the declared type allows null.
     */
    @JvmField
    val value: Set<*>? = emptySet<Any>()
}
