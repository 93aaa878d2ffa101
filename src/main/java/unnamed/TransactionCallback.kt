package unnamed

import java.util.concurrent.Callable

/** Variant 1: records a run's [state] for its [wrapper] with the scheduler; true when the work runs again. */
class TransactionCallback(@JvmField val variant: Int) : Callable<Boolean> {
    /**
     * state and wrapper must be set before call(); unset lateinit throws.
     */
    lateinit var state: WorkerOutcome
    lateinit var wrapper: WorkerWrapper

    override fun call(): Boolean = when (variant) {
        1 -> wrapper.scheduler.record(wrapper, state)
        else -> throw IllegalArgumentException("Unknown TransactionCallback variant $variant")
    }
}
