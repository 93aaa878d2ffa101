package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/** Hands on to kotlinx's coroutine exception handling and kotlin's lateinit check. */
public final class RuntimeHelpers {

    private RuntimeHelpers() {
    }

    /** Passes the exception to the context's CoroutineExceptionHandler, else to the thread's handler. */
    public static void cancelJob(CoroutineContext context, Throwable cause) {
        // With no handler in the context, the exception reaches the thread's uncaught-exception
        // handler, which on Android normally ends the process.
        CoroutineExceptionHandlerKt.handleCoroutineException(context, cause);
    }

    /** Throws kotlin's UninitializedPropertyAccessException for the named lateinit property. */
    public static void throwUninitialized(String propertyName) {
        // Always throws, so no caller code after it runs.
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
