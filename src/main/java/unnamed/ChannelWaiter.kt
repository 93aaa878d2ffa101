package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

/**
 * A receiver parked in a channel cell (kotlinx CancellableContinuationImpl): resumed once, with an
 * element or a failure; awaitResult gives a result that came first, or suspends the receiver. If the
 * receiver's job is cancelled while parked, the cell is given up and the receiver fails.
 */
class ChannelWaiter(private val delegate: TaskContinuation) {
    /**
     * Moves from UNDECIDED to SUSPENDED when the receiver parks, or to Resumed; a second resume
     * finds neither, so the receiver resumes once.
     */
    private val state = AtomicReference<Any?>(UNDECIDED)
    @Volatile private var handle: DisposableHandle? = null

    fun invokeOnSegmentCancel(segment: ChannelSegment, cell: Int) {
        handle = delegate.context[Job]?.invokeOnCompletion { cause ->
            if (cause != null && segment.cells.compareAndSet(cell, this, ChannelConstants.CANCELLED)) {
                resumeWith(CoroutineHelpers.failureOf(cause))
            }
        }
        segment.channel.failWaiter(segment, cell) // closed while parking
    }

    fun resumeValue(value: Any?, onCancellation: Any?) = resumeWith(value)

    /** Resumes with a value or a FailureResult. */
    fun resumeWith(result: Any?) {
        // Disposing the job handle first stops a later cancellation from touching the cell.
        releaseClaimed()
        // Resumed before awaitResult ran: the result is kept for awaitResult to return, and
        // delegate is not resumed.
        if (state.compareAndSet(UNDECIDED, Resumed(result))) return
        if (state.compareAndSet(SUSPENDED, Resumed(result))) {
            delegate.resumeWith(if (result is FailureResult) Result.failure(result.exception) else Result.success(result))
        }
    }

    fun releaseClaimed() {
        handle?.dispose()
    }

    fun awaitResult(): Any? {
        if (state.compareAndSet(UNDECIDED, SUSPENDED)) return CoroutineState.COROUTINE_SUSPENDED
        return (state.get() as Resumed).result.also { CoroutineHelpers.throwOnFailure(it) }
    }

    private class Resumed(val result: Any?)

    private companion object {
        val UNDECIDED = Sentinel()
        val SUSPENDED = Sentinel()
    }
}
