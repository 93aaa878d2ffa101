package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin collection helpers: collectionSizeOrDefault and joinToString with its default-argument mask. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** The size of a collection, or 10 for any other iterable (an ArrayList presize). */
    public static int sizeOrDefault(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    /**
     * Same as sizeOrDefault, under kotlin's name.
     */
    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return sizeOrDefault(iterable);
    }

    /** A set mask bit takes the default: 1 separator ", ", 2 prefix "", 4 postfix "", 32 no transform. */
    public static String joinToString(Iterable<?> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int mask) {
        // Limit -1 means no truncation, so "..." never appears. Example: mask 7 with items a and b
        // gives "a, b", whatever was passed.
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
