package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * kotlin's SuspendLambda whose create takes (completion, value): the coroutine machinery calls the
 * real create(value, completion), which hands on to it.
 */
public abstract class BaseSuspendLambda extends SuspendLambda implements SuspendBody {

    protected BaseSuspendLambda(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }

    public abstract Continuation<Object> create(Continuation<Object> completion, Object value);

    /** Kotlin's view of the body, whose result is a Result: the body that SuspendBody declares. */
    public final Object invokeSuspend(kotlin.Result<Object> result) {
        // The Result is unboxed before the body sees it.
        return ((SuspendBody) this).invokeSuspend(CoroutineHelpers.unbox(result));
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Swaps the arguments into the (completion, value) order. The cast through Continuation<?>
        // only bridges the generic types.
        return (Continuation<Unit>) (Continuation<?>) create((Continuation<Object>) completion, value);
    }
}
