package unnamed

/** Hands a back press (the system's or a back button's) to the screen's back handling. */
class BackDispatcher(private val onBack: () -> Unit) {
    /**
     * Runs onBack on the calling thread, once for each press.
     */
    fun onBackPressed() = onBack()
}
