package unnamed;

import kotlin.collections.ArraysKt;

/** kotlin's copyOfRange end check: throws when toIndex is past size. */
public final class ArrayChecks {

    private ArrayChecks() {
    }

    public static void checkToIndex(int toIndex, int size) {
        // toIndex 5 with size 4 throws; toIndex equal to size passes.
        ArraysKt.copyOfRangeToIndexCheck(toIndex, size);
    }
}
