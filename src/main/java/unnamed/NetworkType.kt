package unnamed

/** The network a work needs (androidx.work's NetworkType). */
enum class NetworkType {
    /** Any connected network. */
    CONNECTED,
}
