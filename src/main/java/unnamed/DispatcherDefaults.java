/*
 * Exposes the shared default dispatcher, sized for CPU-bound work, as a static field for Java
 * callers.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** kotlinx's default dispatcher (Dispatchers.Default). */
public final class DispatcherDefaults {
    public static final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();

    private DispatcherDefaults() {
    }
}
