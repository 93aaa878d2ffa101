package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

/**
 * Shared base and static helpers: closing a stream after a block, null-safe equality, and the
 * adapter defaults of a float property and of animation callbacks, which subclasses override.
 */
public class CloseHelper {

    public CloseHelper() {
    }

    /** Closes the resource; a failure to close is added to cause when the block already failed. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        // With no earlier failure, a close failure reaches the caller as the only exception.
        if (cause == null) {
            closeable.close();
            return;
        }
        // The block already failed, so its exception stays primary and a close failure is attached
        // as suppressed.
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    /**
     * True when both are null; otherwise first.equals(second).
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Adapter default: a subclass that stands for a corner-radius property writes the value. */
    public void setCornerRadius(PropertyTarget target, float value) {
    }

    /** Adapter default: a subclass that stands for a corner-radius property reads the value. */
    public float getCornerRadius(Object target) {
        return 0f;
    }

    /** Adapter default for animation listeners. */
    public void onAnimationStart() {
    }

    /** Adapter default for animation listeners. */
    public void onAnimationEnd() {
    }
}
