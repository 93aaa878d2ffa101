/*
 * Walks a Table's parallel key and value arrays by slot. index is the next slot to hand out and
 * lastIndex the slot handed out last. remove deletes that slot through Table.removeAt and moves
 * index back, because the later entries shift down one place. Entries come out as EntryRef views
 * of the live slot rather than copies, so setValue writes into the table and throws on a frozen
 * one.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/** Iterates a Table in insertion order: kind 0 gives entries, kind 1 gives keys. */
public final class TableIterator implements Iterator {
    public final Table table;
    public final int kind;
    public int index;
    /**
     * -1 means there is nothing to remove, both before the first next() and right after a
     * remove(), so two remove() calls in a row throw.
     */
    public int lastIndex = -1;

    public TableIterator(Table table, int kind) {
        this.table = table;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        // Reads table.size on every call, so entries put during iteration are visited.
        return index < table.size;
    }

    @Override
    public Object next() {
        if (index >= table.size) {
            throw new NoSuchElementException();
        }
        // Example: with index 2 this returns slot 2, leaving lastIndex 2 and index 3.
        lastIndex = index++;
        switch (kind) {
            case 0:
                return new EntryRef(table, lastIndex);
            default:
                return table.keys[lastIndex];
        }
    }

    @Override
    public void remove() {
        if (lastIndex < 0) {
            throw new IllegalStateException("next() was not called before remove()");
        }
        // A frozen table throws here, before any slot is shifted.
        table.checkMutable();
        table.removeAt(lastIndex);
        // The next entry moved down into the removed slot.
        index = lastIndex;
        lastIndex = -1;
    }

    /** An entry that reads and writes the table slot it was taken from. */
    public static final class EntryRef implements Map.Entry {
        public final Table table;
        /**
         * Holds a slot number, not a key: after a removal shifts entries down, this reads
         * whichever entry now sits at that index.
         */
        public final int index;

        public EntryRef(Table table, int index) {
            this.table = table;
            this.index = index;
        }

        @Override
        public Object getKey() {
            return table.keys[index];
        }

        @Override
        public Object getValue() {
            return table.values[index];
        }

        @Override
        public Object setValue(Object value) {
            table.checkMutable();
            Object old = table.values[index];
            table.values[index] = value;
            return old;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Map.Entry
                    && Objects.equals(getKey(), ((Map.Entry) other).getKey())
                    && Objects.equals(getValue(), ((Map.Entry) other).getValue());
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash is the Map.Entry contract, so an EntryRef hashes like an
            // equal entry from any other map.
            return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
        }
    }
}
