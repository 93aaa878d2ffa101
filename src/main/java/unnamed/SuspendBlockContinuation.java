/*
 * A continuation that runs a two-argument suspend block once with a fixed receiver, stepped as a
 * small state machine by invokeSuspend. The block gets this continuation as its second argument,
 * so if it suspends, the next resume re-enters here in state 1 and passes the resumed value on as
 * the final result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendBlockContinuation
        extends ContinuationImpl {

    public SuspendBlockContinuation(final Continuation<Object> completion,
                                    final CoroutineContext context,
                                    final CoroutineLambda block,
                                    final Continuation<Object> receiver)
    {
        super(completion, context);
        this.block = block;
        this.receiver = receiver;
    }

    public final CoroutineLambda block;
    public final Continuation<Object> receiver;

    public int state;

    @Override
    public final Object invokeSuspend(final Object result)
    {
        // State 0 runs the block once with receiver. State 1 returns the value it is resumed
        // with. Any further resume fails as already completed.
        switch (this.state) {
            case 0:
                this.state = 1;
                // A failed result is rethrown before the block runs, so the block never starts
                // after a failure.
                ResultUtils.throwOnFailure(result);
                return block.invoke(receiver, this);
            case 1:
                this.state = 2;
                ResultUtils.throwOnFailure(result);
                return result;
            default:
                IllegalState.fail("This coroutine had already completed");
                return null;
        }
    }
}
