package unnamed

/** Log tag of ConstraintTracker. */
object StateLogTag {
    /**
     * Kept within the 23-character log tag limit that older Android versions enforce; this one has
     * 20.
     */
    const val TAG = "WM-ConstraintTracker"
}
