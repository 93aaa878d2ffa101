package unnamed

/** Cell markers and the segment size of ChannelBuffer (kotlinx BufferedChannel's constants). */
object ChannelConstants {
    /**
     * Index i lives in segment i / 32, cell i % 32. The markers are compared with ===, so each
     * must be its own instance.
     */
    const val SEGMENT_SIZE = 32L
    /** The receiver's waiter is stored in the cell. */
    @JvmField val SUSPEND = Sentinel()
    /** The cell is empty and no waiter was given. */
    @JvmField val SUSPEND_NO_WAITER = Sentinel()
    /** The cell can't serve this receiver (cancelled, or the channel closed before a send reached it). */
    @JvmField val FAILED = Sentinel()
    /** Cell states: taken by its receiver, given up by a cancelled receiver, holding a null element. */
    @JvmField val DONE = Sentinel()
    @JvmField val CANCELLED = Sentinel()
    @JvmField val NULL_ELEMENT = Sentinel()
}
