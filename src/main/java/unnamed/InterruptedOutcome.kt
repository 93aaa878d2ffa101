package unnamed

/** The run was stopped for [stopReason]; the work waits for its constraints again. */
class InterruptedOutcome(@JvmField val stopReason: Int) : WorkerOutcome()
