package unnamed

/** WorkerWrapper's log tag. */
object WorkerWrapperLog {
    /**
     * 16 characters, within older Android's 23-character log tag limit.
     */
    const val TAG = "WM-WorkerWrapper"
}
