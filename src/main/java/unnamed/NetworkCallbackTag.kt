package unnamed

/** Log tag of NetworkRequestConstraintController. */
object NetworkCallbackTag {
    /**
     * The tag is 21 characters, within the 23-character limit on log tags in older Android
     * versions.
     */
    const val TAG = "WM-NetworkRequestCons"
}
