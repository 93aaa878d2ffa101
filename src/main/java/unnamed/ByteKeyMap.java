/*
 * Insertion-ordered map that can be frozen read-only and that compares byte-array values by
 * content. The mutable flag gates every modifying override through checkMutable, and put and
 * putAll reject null keys and values. EMPTY is a shared frozen instance, and mutableCopy gives a
 * writable map, either empty or copied, whenever changes are needed.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ByteKeyMap extends LinkedHashMap {

    /**
     * Shared empty map; any clear, put, putAll or remove on it throws
     * UnsupportedOperationException.
     */
    public static final ByteKeyMap EMPTY;

    static {
        ByteKeyMap byteKeyMap = new ByteKeyMap();
        EMPTY = byteKeyMap;
        byteKeyMap.mutable = false;
    }

    /**
     * Only the no-argument constructor sets this to true; a map built from another map starts
     * read-only until a caller sets it.
     */
    public boolean mutable;

    public ByteKeyMap() {
        mutable = true;
    }

    public ByteKeyMap(Map map) {
        super(map);
    }

    public void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * An empty map yields a fresh writable map instead of a copy, so this also works on EMPTY.
     */
    public ByteKeyMap mutableCopy() {
        if (isEmpty()) {
            return new ByteKeyMap();
        }
        ByteKeyMap byteKeyMap = new ByteKeyMap(this);
        byteKeyMap.mutable = true;
        return byteKeyMap;
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public Set entrySet() {
        return isEmpty() ? Collections.EMPTY_SET : super.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map)) {
            return false;
        }
        Map map = (Map) other;
        if (this != map) {
            if (size() != map.size()) {
                return false;
            }
            Iterator<Map.Entry<?, ?>> iterator = entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = iterator.next();
                if (!map.containsKey(entry.getKey())) {
                    return false;
                }
                Object value = entry.getValue();
                Object otherValue = map.get(entry.getKey());
                // Byte-array values are compared by content and any other value uses equals, which
                // is only reached on non-null values because put and putAll keep nulls out.
                if (value instanceof byte[] && otherValue instanceof byte[]) {
                    if (!Arrays.equals((byte[]) value, (byte[]) otherValue)) {
                        return false;
                    }
                } else if (!value.equals(otherValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int sum = 0;
        for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) entrySet()) {
            int valueHash;
            Object key = entry.getKey();
            int keyHash;
            if (key instanceof byte[]) {
                byte[] bytes = (byte[]) key;
                // The array hash starts from the length and folds in each byte times 31; for
                // example {1, 2} gives 2, then 63, then 1955, and a result of 0 is replaced by 1.
                int hash = bytes.length;
                for (byte b : bytes) {
                    hash = (hash * 31) + b;
                }
                keyHash = hash == 0 ? 1 : hash;
            } else {
                keyHash = key.hashCode();
            }
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                int hash = bytes.length;
                for (byte b : bytes) {
                    hash = (hash * 31) + b;
                }
                valueHash = hash == 0 ? 1 : hash;
            } else {
                valueHash = value.hashCode();
            }
            // Summing the XOR of key and value hashes over all entries makes the result
            // independent of iteration order.
            sum += valueHash ^ keyHash;
        }
        return sum;
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        checkMutable();
        // Every entry is checked before anything is inserted, so a single null key or value leaves
        // this map unchanged.
        for (Object key : map.keySet()) {
            Objects.requireNonNull(key);
            Objects.requireNonNull(map.get(key));
        }
        super.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }
}
