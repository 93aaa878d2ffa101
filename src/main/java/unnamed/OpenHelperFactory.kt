package unnamed

/** Creates the open helper of a database from its configuration. */
interface OpenHelperFactory {
    /**
     * This only creates the helper. The database opens on the first writableDatabase access.
     */
    fun createSession(config: OpenHelperConfig): OpenHelper
}
