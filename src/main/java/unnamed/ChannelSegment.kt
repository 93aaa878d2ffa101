package unnamed

import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.AtomicReferenceArray

/** SEGMENT_SIZE cells of a ChannelBuffer; cell i holds index id * SEGMENT_SIZE + i. */
class ChannelSegment(@JvmField val id: Long, @JvmField var prev: ChannelSegment?, @JvmField val channel: ChannelBuffer) {
    @JvmField val cells = AtomicReferenceArray<Any?>(ChannelConstants.SEGMENT_SIZE.toInt())
    @JvmField val next = AtomicReference<ChannelSegment?>()

    /** Forgets the earlier segments once no receiver needs them. */
    fun cleanPrev() {
        prev = null
    }

    /** The segment with the given id, found or appended from here on; null if it lies behind and is forgotten. */
    fun find(target: Long): ChannelSegment? {
        var segment: ChannelSegment = this
        // Walks back through prev; a segment whose prev was cleared by cleanPrev ends the walk
        // with null.
        while (segment.id > target) segment = segment.prev ?: return null
        while (segment.id < target) {
            // Several threads may append at once; only the first CAS installs a segment, so every
            // thread then follows the same next.
            segment.next.compareAndSet(null, ChannelSegment(segment.id + 1, segment, channel))
            segment = segment.next.get()!!
        }
        return segment
    }
}
