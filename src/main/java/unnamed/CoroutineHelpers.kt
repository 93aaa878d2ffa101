package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/** Static coroutine helpers handing on to kotlin and kotlinx. */
object CoroutineHelpers {
    /**
     * The dispatcher runs on executor's threads and does not take ownership of it.
     */
    @JvmStatic
    fun asDispatcher(executor: Executor): CoroutineDispatcher = executor.asCoroutineDispatcher()

    /** Rethrows the exception of a failed result (kotlin's or a FailureResult). */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        // FailureResult is checked first; any other value goes to ResultUtils.throwOnFailure.
        if (result is FailureResult) throw result.exception
        ResultUtils.throwOnFailure(result)
    }

    /** The raw result (value, or kotlin's failure) a boxed kotlin Result holds. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun unbox(result: Any?): Any? = (result as Result<Any?>).fold({ it }, { ResultUtils.createFailure(it) })

    /**
     * Wraps the exception in a FailureResult, which throwOnFailure and ChannelWaiter.resumeWith
     * treat as a failure.
     */
    @JvmStatic
    fun failureOf(exception: Throwable): Any = FailureResult(exception)

    /**
     * Runs a suspend call for code that passes its continuation by hand: returns the call's value,
     * or COROUTINE_SUSPENDED and later resumes continuation with it.
     */
    @JvmStatic
    fun callSuspend(continuation: Continuation<Any?>, call: suspend () -> Any?): Any? =
        call.startCoroutineUninterceptedOrReturn(continuation)

    /** The first value of the flow (kotlinx first()). */
    @JvmStatic
    fun firstValue(flow: Flow<*>, continuation: Continuation<Any?>): Any? = callSuspend(continuation) { flow.first() }

    /** Starts every item (a suspend block) in its own coroutine of scope and waits until all finish. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun runAll(items: List<*>, scope: CoroutineScope, continuation: Continuation<Any?>): Any? = callSuspend(continuation) {
        // Every coroutine starts before any is joined, so the blocks run concurrently. An empty
        // list returns at once. Each item must be a suspend () -> Any?.
        items.map { scope.launch { (it as suspend () -> Any?)() } }.joinAll()
    }

    /** DBUtil.performSuspending under its other name: DatabaseOperations.perform. */
    suspend fun <R> performSuspending(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: DaoLambda<R>): R =
        DatabaseOperations.perform(db, isReadOnly, inTransaction, block)
}
