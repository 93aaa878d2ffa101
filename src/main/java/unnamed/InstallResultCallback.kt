package unnamed

/** Receives the result code of a profile install, with an optional payload. */
interface InstallResultCallback {
    /**
     * payload is optional and may be null.
     */
    fun onResult(code: Int, payload: Any?)
}
