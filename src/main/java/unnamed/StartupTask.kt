package unnamed

/** Work that has to finish before a store is used; await() returns once it has. */
interface StartupTask {
    /**
     * Callers await this before their first use of the store.
     */
    suspend fun await()
}
