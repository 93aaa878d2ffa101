package unnamed

/** The holder of a collector's previous snapshot. */
typealias CollectorState = ValueHolder
