/*
 * Gives Java code a static read-only empty list; the class itself is never instantiated.
 */
package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin's shared empty list. */
public final class EmptyListHolder {
    public static final List<Object> INSTANCE = CollectionsKt.emptyList();

    private EmptyListHolder() {
    }
}
