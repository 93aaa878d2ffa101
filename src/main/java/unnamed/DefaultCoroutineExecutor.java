package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** kotlinx's withContext for Java callers that pass their continuation. */
public final class DefaultCoroutineExecutor {

    private DefaultCoroutineExecutor() {
    }

    /** Runs block in context and returns its value, or COROUTINE_SUSPENDED until it finishes. */
    public static Object withContext(CoroutineContext context, Function2 block, Continuation completion) {
        // If this returns COROUTINE_SUSPENDED, completion is resumed later with block's value or
        // its exception.
        return BuildersKt.withContext(context, block, completion);
    }
}
