package unnamed;

import java.util.List;
import kotlin.collections.ArraysKt;

/** kotlin's Array.asList(): a fixed-size list view of the array. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }
}
