package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** kotlinx's launch with its default-argument mask, and the server's event-type catalog once known. */
public final class AppGlobals {
    /** The event types of the last server status, or null before one arrived. */
    public static EventCatalog catalog;

    private AppGlobals() {
    }

    /** A set mask bit takes the default: 1 the scope's context, 2 CoroutineStart.DEFAULT. */
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        // Mask 3 ignores both context and start: launch(scope, EmptyCoroutineContext, DEFAULT,
        // block). Mask 0 uses both as given.
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }
}
