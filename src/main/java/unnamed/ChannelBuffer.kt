package unnamed

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.channels.ClosedReceiveChannelException

/**
 * An unlimited channel on segments of cells (kotlinx BufferedChannel): every send and every receive
 * claims the next index of its own counter, and the two meet in that index's cell. A receiver
 * coming first parks a waiter there, which the sender resumes with the element.
 */
class ChannelBuffer {
    /**
     * RECEIVERS updates this field by name, so it must stay a volatile Long named receivers.
     */
    @Volatile @JvmField var receivers = 0L
    /**
     * RECEIVE_SEGMENT updates this field by name, so it must stay volatile and keep its name and
     * type.
     */
    @Volatile @JvmField var receiveSegment: ChannelSegment
    private val senders = AtomicLong()
    @Volatile private var sendSegment: ChannelSegment
    @Volatile private var closed: Throwable? = null

    init {
        val first = ChannelSegment(0, null, this)
        receiveSegment = first
        sendSegment = first
    }

    fun sendersCount(): Long = senders.get()

    /**
     * Closed for receive only once every claimed send index has been received. Closed with 3 sends
     * and 2 receives, it still has one element.
     */
    fun isClosedForReceive(): Boolean = closed != null && receivers >= sendersCount()

    fun closeCause(): Throwable = closed!!

    /** Adds the element; false once the channel is closed. */
    fun trySend(element: Any?): Boolean {
        while (closed == null) {
            // Index 70 lands in segment 2 (70 / 32), cell 6.
            val index = senders.getAndIncrement()
            val segment = sendSegment.find(index / ChannelConstants.SEGMENT_SIZE)!!
            sendSegment = segment
            val cell = (index % ChannelConstants.SEGMENT_SIZE).toInt()
            // A null element is stored as NULL_ELEMENT, because null in a cell means empty.
            if (segment.cells.compareAndSet(cell, null, element ?: ChannelConstants.NULL_ELEMENT)) return true
            val state = segment.cells.get(cell)
            // Marking the cell DONE before resuming means the waiter is resumed only once.
            if (state is ChannelWaiter && segment.cells.compareAndSet(cell, state, ChannelConstants.DONE)) {
                state.resumeValue(element, null)
                return true
            }
            // The receiver of this cell was cancelled: the element goes to the next index.
        }
        // Once closed, nothing is added and the element is not delivered.
        return false
    }

    /** Closes the channel: the buffered elements can still be received, then receivers get the close cause. */
    fun close(cause: Throwable? = null) {
        // Without a cause, receivers get ClosedReceiveChannelException.
        closed = cause ?: ClosedReceiveChannelException("Channel was closed")
        var segment: ChannelSegment? = receiveSegment
        while (segment != null) {
            // Only parked waiters are failed. Buffered elements stay in their cells and can still
            // be received.
            for (cell in 0 until segment.cells.length()) failWaiter(segment, cell)
            segment = segment.next.get()
        }
    }

    /** Resumes a waiter parked in the cell with the close cause. */
    fun failWaiter(segment: ChannelSegment, cell: Int) {
        val state = segment.cells.get(cell)
        // The compare-and-set means a sender and close never both resume the same waiter.
        if (closed != null && state is ChannelWaiter && segment.cells.compareAndSet(cell, state, ChannelConstants.CANCELLED)) {
            state.resumeWith(CoroutineHelpers.failureOf(closeCause()))
        }
    }

    fun findReceiveSegment(id: Long, start: ChannelSegment): ChannelSegment? {
        val segment = start.find(id) ?: return null
        // receiveSegment only moves to a higher id. A slower caller holding a lower segment never
        // moves it back.
        RECEIVE_SEGMENT.accumulateAndGet(this, segment) { old, new -> if (new.id > old.id) new else old }
        return segment
    }

    /**
     * Receives from the cell: the element, SUSPEND once waiter is parked there, SUSPEND_NO_WAITER
     * when it is empty and no waiter was given, FAILED when it can't serve this receiver.
     */
    fun updateCellReceive(segment: ChannelSegment, cell: Int, index: Long, waiter: Any?): Any? {
        while (true) {
            val state = segment.cells.get(cell)
            when {
                state == null -> when {
                    // The channel is closed and no send will ever claim this index. Cancelling the
                    // cell lets any late sender skip it.
                    closed != null && index >= sendersCount() -> {
                        if (segment.cells.compareAndSet(cell, null, ChannelConstants.CANCELLED)) return ChannelConstants.FAILED
                    }
                    waiter == null -> return ChannelConstants.SUSPEND_NO_WAITER
                    // If a sender filled the cell first, the loop reads it again.
                    segment.cells.compareAndSet(cell, null, waiter) -> return ChannelConstants.SUSPEND
                }
                // A waiter already in the cell belongs to another receiver.
                state === ChannelConstants.CANCELLED || state === ChannelConstants.DONE || state is ChannelWaiter ->
                    return ChannelConstants.FAILED
                segment.cells.compareAndSet(cell, state, ChannelConstants.DONE) ->
                    return if (state === ChannelConstants.NULL_ELEMENT) null else state
            }
        }
    }

    companion object {
        @JvmField val RECEIVERS: AtomicLongFieldUpdater<ChannelBuffer> =
            AtomicLongFieldUpdater.newUpdater(ChannelBuffer::class.java, "receivers")
        @JvmField val RECEIVE_SEGMENT: AtomicReferenceFieldUpdater<ChannelBuffer, ChannelSegment> =
            AtomicReferenceFieldUpdater.newUpdater(ChannelBuffer::class.java, ChannelSegment::class.java, "receiveSegment")
    }
}
