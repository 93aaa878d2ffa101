package unnamed

/** Builds the waiter a channel receiver parks (kotlinx getOrCreateCancellableContinuation). */
object ContinuationFactory {
    /**
     * A new waiter per call; it delivers only its first result.
     */
    fun cancellableOf(continuation: TaskContinuation) = ChannelWaiter(continuation)
}
