package unnamed

/** Log tag of BroadcastReceiverConstraintTracker. */
object ReceiverLogTag {
    /**
     * Log filters have to use this exact spelling.
     */
    const val TAG = "WM-BrdcstRcvrCnstrntTrc"
}
