package unnamed;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** kotlin's mapOf(vararg pairs): a read-only map in the pairs' order. */
public final class CapacityCalc {
    private CapacityCalc() {
    }

    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>[] pairs) {
        // A duplicate key keeps the last pair's value; an empty array gives an empty map.
        return MapsKt.mapOf(pairs);
    }
}
