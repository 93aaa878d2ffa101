package unnamed

/** Hands out the dependency registered under a qualified key. */
fun interface DependencyContainer {
    /**
     * Returns Any, so callers cast to the type registered under key.
     */
    fun get(key: QualifiedKey): Any
}
