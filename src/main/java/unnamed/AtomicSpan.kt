package unnamed

/** Marks text that is deleted as a whole, never in part (see Processor.deleteSpanRange). */
open class AtomicSpan
