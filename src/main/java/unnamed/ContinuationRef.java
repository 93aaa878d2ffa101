package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Builds and intercepts coroutine continuations (kotlin's coroutine intrinsics). */
public final class ContinuationRef {

    private ContinuationRef() {
    }

    /** The continuation wrapped by the dispatcher of its context, if any. */
    @SuppressWarnings("unchecked")
    public static Continuation<Object> intercepted(Continuation<?> continuation) {
        // Returns the same continuation when its context has no interceptor.
        return (Continuation<Object>) IntrinsicsKt.intercepted(continuation);
    }

    /** A new, not yet started coroutine that runs block on receiver and then resumes completion. */
    @SuppressWarnings("unchecked")
    public static Continuation<Object> createCoroutineUnintercepted(Object receiver,
                                                                    Continuation<Object> completion,
                                                                    CoroutineLambda block) {
        // Nothing runs until it is resumed. Resuming it directly skips the dispatcher, so pass it
        // through intercepted when dispatch matters.
        return (Continuation<Object>) (Continuation<?>)
            IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }
}
