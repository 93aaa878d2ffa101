package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendBlockContinuation
        extends ContinuationImpl {

    public SuspendBlockContinuation(final Continuation<Object> completion,
                                    final CoroutineContext context,
                                    final CoroutineLambda block,
                                    final Continuation<Object> completion0)
    {
        super(completion, context);
        block0 = block;
        this.completion0 = completion0;
    }

    public final CoroutineLambda block0;
    public final Continuation<Object> completion0;

    public int state;

    @Override
    public final Object invokeSuspend(final Object result)
    {
        // State 0 runs the block once with completion0. State 1 returns the value it is resumed
        // with. Any further resume fails as already completed.
        switch (this.state) {
            case 0:
                // The state advances before the block runs, so a resume during the call lands in
                // the next case.
                this.state = 1;
                ResultUtils.throwOnFailure(result);
                return ((CoroutineLambda)
                        block0).invoke(completion0, this);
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
