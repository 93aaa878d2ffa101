package unnamed

/** kotlin's intercepted() under the project's name. */
object IntrinsicsHelper {
    /**
     * Resume the returned continuation, not the argument, so that its dispatcher is used.
     */
    fun intercepted(continuation: TaskContinuation): TaskContinuation = ContinuationRef.intercepted(continuation)
}
