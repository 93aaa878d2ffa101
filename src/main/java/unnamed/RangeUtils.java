/*
 * Caps an int at a maximum through Kotlin's coerceAtMost; for example (9, 5) gives 5 and (3, 5)
 * gives 3.
 */
package unnamed;

import kotlin.ranges.RangesKt;

/** kotlin's Int.coerceAtMost(max). */
public final class RangeUtils {
    private RangeUtils() {
    }

    public static int coerceAtMost(int value, int max) {
        return RangesKt.coerceAtMost(value, max);
    }
}
