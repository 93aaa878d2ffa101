package unnamed

/** Receives profile installer diagnostics. */
interface DiagnosticCallback {
    /**
     * Called once a profile has been compressed.
     */
    fun onProfileCompressed()
}
