package unnamed

/**
 * A suspend block given one value to work on (a connection, or preferences being edited); invoke
 * runs it with none.
 */
interface SuspendBlock : TransactionRunner {
    /**
     * Passes null as the value, so run must accept having none.
     */
    suspend operator fun invoke(): Any? = run(null)

    /** invoke with the continuation passed by hand. */
    fun execute(continuation: TaskContinuation): Any? = CoroutineHelpers.callSuspend(continuation) { invoke() }
}
