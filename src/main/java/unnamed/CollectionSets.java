package unnamed;

import java.util.Set;
import kotlin.collections.CollectionsKt;

/** kotlin's Iterable.toSet(): the distinct elements in their first order. */
public final class CollectionSets {

    private CollectionSets() {
    }

    /**
     * Keeps iteration order; an empty iterable gives an empty set.
     */
    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
