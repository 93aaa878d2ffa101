/*
 * Holds one process-wide AtomicBoolean, initially false, shared through a static field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FlagHolder {
    public static final AtomicBoolean initFlag = new AtomicBoolean(false);
}
