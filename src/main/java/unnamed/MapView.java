/*
 * Presents a Table as a mutable Set without copying it: kind 0 gives a set of its entries, and any
 * other kind gives a set of its keys. Size, emptiness and membership read straight from the
 * table's size field, its indexOf lookup and its parallel values array. Iteration hands the table
 * to a TableIterator in entry or key mode. Removal and clearing write through to the table, and
 * the remove paths call checkMutable first. Adding is always refused, and the kind is fixed at
 * construction, so an instance never switches view.
 */
package unnamed;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapView extends AbstractMutableSet {
    /**
     * 0 selects the entry view; every other value behaves as the key view.
     */
    public final int kind;
    public final Table map;

    public MapView(Table map, int kind) {
        super();
        this.kind = kind;
        this.map = map;
    }

    @Override
    public int getSize() {
        // Both views hold one element per table entry, so both report the table's size.
        switch (kind) {
            case 0:
                return this.map.size;
            default:
                return this.map.size;
        }
    }

    @Override
    public boolean add(Object element) {
        switch (kind) {
            case 0:
                ((Map.Entry) element).getClass();
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean addAll(Collection elements) {
        // getClass on a null collection throws NullPointerException before the
        // unsupported-operation branch.
        elements.getClass();
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void clear() {
        switch (this.kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public boolean contains(Object element) {
        Table table = this.map;
        switch (kind) {
            case 0:
                // An entry counts as present only if its key is found and the value stored at the
                // same index is equal, nulls included. A matching key with a different value, or
                // an argument that is not an entry, gives false.
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    table.getClass();
                    int entryIndex = table.indexOf(entry.getKey());
                    if (entryIndex >= 0) {
                        // values runs parallel to the key slots, so the index from indexOf
                        // addresses that key's value.
                        Object[] values = table.values;
                        values.getClass();
                        return Intrinsics.areEqual(values[entryIndex], entry.getValue());
                    }
                }
                return false;
            default:
                return table.containsKey(element);
        }
    }

    @Override
    public boolean containsAll(Collection elements) {
        switch (this.kind) {
            case 0:
                elements.getClass();
                // The entry view hands bulk membership to the table; the key view uses the
                // inherited element-by-element check.
                return this.map.containsAllEntries(elements);
            default:
                return super.containsAll(elements);
        }
    }

    @Override
    public boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return this.map.isEmpty();
            default:
                return this.map.isEmpty();
        }
    }

    @Override
    public Iterator iterator() {
        Table table = this.map;
        switch (kind) {
            case 0:
                table.getClass();
                // The second argument picks what the iterator yields: 0 for entries and 1 for
                // keys, matching the view's kind.
                return new TableIterator(table, 0);
            default:
                table.getClass();
                return new TableIterator(table, 1);
        }
    }

    @Override
    public boolean remove(Object element) {
        Table table = this.map;
        boolean removed = true;
        switch (kind) {
            case 0:
                if (!(element instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) element;
                table.getClass();
                // checkMutable runs before the lookup, so it is called even when nothing ends up
                // removed.
                table.checkMutable();
                int entryIndex = table.indexOf(entry.getKey());
                if (entryIndex >= 0) {
                    Object[] values = table.values;
                    values.getClass();
                    // Removes only when key and value both match. For example, removing entry (k,
                    // 2) while the table holds (k, 1) leaves the table unchanged and returns
                    // false.
                    if (Intrinsics.areEqual(values[entryIndex], entry.getValue())) {
                        table.removeAt(entryIndex);
                        return true;
                    }
                }
                return false;
            default:
                table.checkMutable();
                int keyIndex = table.indexOf(element);
                // A negative index means the key is absent, so the method returns false without
                // touching the table.
                if (keyIndex < 0) {
                    removed = false;
                } else {
                    table.removeAt(keyIndex);
                }
                return removed;
        }
    }

    @Override
    public boolean removeAll(Collection elements) {
        Table table = this.map;
        elements.getClass();
        switch (kind) {
            case 0:
                // Bulk removal and retention check mutability once, then defer to the inherited
                // AbstractMutableSet implementation.
                table.checkMutable();
                return super.removeAll(elements);
            default:
                table.checkMutable();
                return super.removeAll(elements);
        }
    }

    @Override
    public boolean retainAll(Collection elements) {
        Table table = this.map;
        elements.getClass();
        switch (kind) {
            case 0:
                table.checkMutable();
                return super.retainAll(elements);
            default:
                table.checkMutable();
                return super.retainAll(elements);
        }
    }
}
