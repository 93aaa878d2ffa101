package unnamed;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/** kotlin's Array.asList() (a fixed-size list view of the array) and its count-overflow error. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> List<T> asList(T[] array) {
        // Writes go through to the array, and add or remove throws UnsupportedOperationException.
        return ArraysKt.asList(array);
    }

    public static void throwCountOverflow() {
        // Always throws ArithmeticException.
        CollectionsKt.throwCountOverflow();
    }
}
