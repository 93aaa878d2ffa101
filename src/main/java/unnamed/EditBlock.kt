package unnamed

import kotlin.coroutines.Continuation

/** The body of a transaction: runs the runner on the transaction's raw connection. */
class EditBlock(completion: Continuation<*>?, private val runner: TransactionRunner, @JvmField val variant: Int) :
    suspend (LocationKey?) -> Any? {
    /**
     * A null key passes a null raw connection on to the runner.
     */
    override suspend fun invoke(connection: LocationKey?): Any? = runner.run(connection?.rawConnection())
}
