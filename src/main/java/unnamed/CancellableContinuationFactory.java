package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ThreadContextKt;

/** Installs and restores a context's thread-local elements around code run in the current thread. */
public final class CancellableContinuationFactory {

    private CancellableContinuationFactory() {
    }

    /** Installs the context's thread elements; returns the previous state for restoreThreadContext. */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        // Call restoreThreadContext in a finally with the returned state, or the elements stay
        // installed on this thread.
        return ThreadContextKt.updateThreadContext(context, countOrElement);
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        // oldState must be what updateThreadContext returned for this same context.
        ThreadContextKt.restoreThreadContext(context, oldState);
    }
}
