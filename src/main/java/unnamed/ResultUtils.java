package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

/** kotlin Result helpers and the cancellable start of a coroutine. */
public final class ResultUtils {

    private ResultUtils() {
    }

    /** Rethrows the exception of a failed result; does nothing for a value. */
    public static void throwOnFailure(Object result) {
        // A successful value passes through; only Result.Failure throws.
        ResultKt.throwOnFailure(result);
    }

    /** Wraps the exception as a failed result. */
    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** Resumes through the continuation's dispatcher, unless its job was cancelled first. */
    public static void startCancellable(Continuation<Object> continuation, Object value) {
        // If the job is cancelled before dispatch, the continuation resumes with
        // CancellationException instead of value.
        DispatchedContinuationKt.resumeCancellableWith(continuation, value);
    }
}
