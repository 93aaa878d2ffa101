package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Insertion-ordered map builder: keys and values sit in parallel arrays at the same index, and
 * build() freezes it so every later change throws. Its entries and keys are MapView sets.
 */
public final class Table extends AbstractMap {
    /**
     * Starts with room for 8; put doubles both arrays together when full.
     */
    public Object[] keys = new Object[8];
    public Object[] values = new Object[8];
    /**
     * Entries sit at indexes 0 to size - 1; slots from size up hold null.
     */
    public int size;
    public boolean readOnly;

    /** Freezes the table and returns it. */
    public Table build() {
        // Freezing twice throws, because the table is already read-only.
        checkMutable();
        readOnly = true;
        return this;
    }

    public void checkMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** Index of key, or -1 when absent. */
    public int indexOf(Object key) {
        // Linear scan with equals; null keys are allowed and lookups cost O(size).
        for (int i = 0; i < size; i++) {
            if (Objects.equals(keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the entry at index; later entries move down one place. */
    public void removeAt(int index) {
        // Entries after index: with size 5 and index 1, three move down.
        int moved = size - index - 1;
        System.arraycopy(keys, index + 1, keys, index, moved);
        System.arraycopy(values, index + 1, values, index, moved);
        size--;
        // Clears the freed last slot so it holds no stale reference.
        keys[size] = null;
        values[size] = null;
    }

    /** True when every element is an entry whose key is here with an equal value. */
    public boolean containsAllEntries(Collection entries) {
        for (Object element : entries) {
            if (!(element instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) element;
            int index = indexOf(entry.getKey());
            // A missing key or an unequal value fails the check; an empty collection passes.
            if (index < 0 || !Objects.equals(values[index], entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        int index = indexOf(key);
        // An existing key keeps its position; only its value changes.
        if (index >= 0) {
            Object old = values[index];
            values[index] = value;
            return old;
        }
        if (size == keys.length) {
            // Doubles when full: 8 grows to 16, keys and values together.
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        size++;
        return null;
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public void clear() {
        checkMutable();
        // Only used slots are cleared; the arrays keep their grown length.
        Arrays.fill(keys, 0, size, null);
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    @Override
    public Set entrySet() {
        return new MapView(this, 0);
    }

    @Override
    public Set keySet() {
        return new MapView(this, 1);
    }
}
