/*
 * Bridges a Kotlin continuation to the job state machine in JobBase. The constructor links the job
 * to the parent job found in the given context and builds its own context with itself added.
 * startCoroutine launches a two-argument block in one of four modes, and every result reaching
 * resumeWith goes through tryComplete. Subclasses react by overriding onCancelled and onSuccess,
 * which do nothing by default.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public abstract class AbstractCoroutine
    extends JobBase
    implements Continuation<Object>, CoroutineScope {

    public void onCancelled(final Throwable cause, final boolean cancelShielded) {
        // default implementation
    }

    public void onSuccess(final Object value) {
        // default implementation
    }

    public AbstractCoroutine(final CoroutineContext parentContext, final boolean initParentJob)
    {
        super(initParentJob);
        // The parent job is read from the incoming context, before this coroutine's own context
        // exists.
        attachParent((Job) parentContext.get(ContextKeys.JOB));
        // The stored context is the parent's context with this coroutine added as an element, and
        // it is what both getters return.
        this.context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }

    public final CoroutineContext context;

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void notifyCancellation(final Throwable cause) {
        // Cancellation is delegated to RuntimeHelpers.cancelJob with this coroutine's own context
        // and the cause.
        RuntimeHelpers.cancelJob(this.context, cause);
    }

    @Override
    public final void onResult(final Object result) {
        // A CompletedExceptionally goes to onCancelled, passing whether it was handled. Any
        // other value goes to onSuccess.
        if (result instanceof CompletedExceptionally) {
            final CompletedExceptionally failed = (CompletedExceptionally) result;
            this.onCancelled(
                failed.cause,
                failed.getHandled()
            );
        } else {
            this.onSuccess(result);
        }
    }

    @Override
    public final void resumeWith(final Object result) {
        final Throwable failure = ResultBox.exceptionOrNull(result);
        // A failure is wrapped as CompletedExceptionally with handled false, so onResult will
        // later send it to onCancelled rather than onSuccess.
        final Object state = tryComplete(failure != null ? new CompletedExceptionally(failure, false) : result);
        // COMPLETING_WAITING means completion has not finished yet, so afterCompletion is not
        // called here.
        if (state == JobStates.COMPLETING_WAITING) {
            return;
        }
        afterCompletion(state);
    }

    @Override
    public final String getCancelName() {
        final String simpleName = this.getClass().getSimpleName();
        // For a subclass named Foo this gives "Foo was cancelled".
        return simpleName + " was cancelled";
    }

    // Ordinal 0 starts cancellably, 1 leaves the coroutine unstarted, 2 starts it directly,
    // 3 runs the block at once in the current thread.
    public final void startCoroutine(final CoroutineStart coroutineStart,
                                     final AbstractCoroutine receiver,
                                     final CoroutineLambda block)
    {
        int index = coroutineStart.ordinal();
        // Any ordinal outside 0 to 3 throws NoWhenBranchMatchedException.
        switch (index) {
            default:
                throw new NoWhenBranchMatchedException();
            case 0:
                try {
                    final Continuation<Object> continuation =
                    ContinuationRef.intercepted(
                        ContinuationRef.createCoroutineUnintercepted(receiver, this, block));
                    // If creating or starting the continuation throws, the failure first completes
                    // this coroutine through resumeWith and is then rethrown to the caller.
                    ResultUtils.startCancellable(continuation, UnitValue.INSTANCE);
                } catch (Throwable e) {
                    resumeWith(ResultUtils.createFailure(e));
                    throw e;
                }
                break;
            case 3:
                Object result;
                try {
                    final CoroutineContext ctx = this.context;
                    // The thread context is switched for the block's run and restored in the
                    // finally block even when the block throws.
                    final Object state = CancellableContinuationFactory.updateThreadContext(ctx, null);
                    try {
                        LambdaArity.checkLambdaArity(2, block);
                        result = block.invoke(receiver, this);
                    } finally {
                        CancellableContinuationFactory.restoreThreadContext(ctx, state);
                    }
                } catch (final Throwable e) {
                    // Here a throw completes the coroutine with the failure and is not rethrown.
                    resumeWith(ResultUtils.createFailure(e));
                    return;
                }
                // COROUTINE_SUSPENDED means the block will resume this continuation later, so only
                // a value returned directly completes it now.
                if (result != CoroutineState.COROUTINE_SUSPENDED) {
                    this.resumeWith(result);
                }
                break;
            case 1:
                break;
            case 2:
                final Continuation<Object> continuation =
                    ContinuationRef.intercepted(
                        ContinuationRef.createCoroutineUnintercepted(receiver, this, block));
                // Unlike case 0, an exception here is not caught and propagates to the caller.
                continuation.resumeWith(UnitValue.INSTANCE);
        }
    }
}
