/*
 * Computes how many bytes one key/value map entry takes when encoded as two tagged fields, the key
 * as field 1 and the value as field 2. For each side the tag size comes first, doubled for the
 * GROUP type, and then the FieldType ordinal picks the payload rule: a fixed width, a varint, a
 * zigzag varint, a nested object's own size, or a length prefix followed by bytes. The key and
 * value switches are identical, so a change to one rule must be made in both. The static method
 * takes its metadata as a parameter and does not read the instance field.
 */
package unnamed;

public final class MapEntrySizer {
    public EntryMetadata metadata;

    // Serialized size of one map entry: the tagged key followed by the tagged value.
    public static int computeEntrySize(EntryMetadata metadata, Object key, Object value) {
        FieldType keyType = metadata.keyType;
        // Field number 1 marks the key; a GROUP key pays its tag twice, once to open and once to
        // close.
        int keySize = SizeUtil.tagSize(1);
        FieldType group = FieldType.GROUP;
        if (keyType == group) {
            keySize *= 2;
        }

        int dataSize;
        int length;

        // Cases 0, 1, 5, 6, 7, 14 and 15 have fixed widths of 8, 4, 8, 4, 1, 4 and 8 bytes; their
        // casts and getClass calls only check the key's type, and a null key throws
        // NullPointerException.
        switch (keyType.ordinal()) {
            case 0:
                ((Double) key).getClass();
                dataSize = 8;
                break;
            case 1:
                ((Float) key).getClass();
                dataSize = 4;
                break;
            case 2:
                dataSize = SizeUtil.varint64Size((Long) key);
                break;
            case 3:
                dataSize = SizeUtil.varint64Size((Long) key);
                break;
            case 4:
                // The int is sized as a 64-bit varint, so a negative value is counted in its
                // sign-extended 64-bit form rather than as 32 bits.
                dataSize = SizeUtil.varint64Size(((Integer) key).intValue());
                break;
            case 5:
                ((Long) key).getClass();
                dataSize = 8;
                break;
            case 6:
                ((Integer) key).getClass();
                dataSize = 4;
                break;
            case 7:
                ((Boolean) key).getClass();
                dataSize = 1;
                break;
            case 8:
                // A LazyList is counted as its size() in bytes plus a varint prefix for that
                // length; for example a 5-element list costs varint32Size(5) + 5. A plain String
                // is sized by utf8Size instead.
                if (key instanceof LazyList) {
                    length = ((LazyList) key).size();
                    dataSize = SizeUtil.varint32Size(length) + length;
                } else {
                    dataSize = SizeUtil.utf8Size((String) key);
                }
                break;
            case 9:
                // Case 9 takes the nested object's computed size as it is, with no length prefix,
                // unlike case 10.
                dataSize = ((Sizeable) key).computeSize(null);
                break;
            case 10:
                // Case 10 prefixes the nested size with its varint length, in the same way as byte
                // arrays in case 11.
                length = ((Sizeable) key).computeSize(null);
                dataSize = SizeUtil.varint32Size(length) + length;
                break;
            case 11:
                if (key instanceof LazyList) {
                    length = ((LazyList) key).size();
                    dataSize = SizeUtil.varint32Size(length) + length;
                } else {
                    length = ((byte[]) key).length;
                    dataSize = SizeUtil.varint32Size(length) + length;
                }
                break;
            case 12:
                // Case 12 uses the 32-bit varint size, while cases 4 and 13 widen the int to 64
                // bits.
                dataSize = SizeUtil.varint32Size((Integer) key);
                break;
            case 13:
                dataSize = SizeUtil.varint64Size(((Integer) key).intValue());
                break;
            case 14:
                ((Integer) key).getClass();
                dataSize = 4;
                break;
            case 15:
                ((Long) key).getClass();
                dataSize = 8;
                break;
            case 16: {
                int val32 = (Integer) key;
                // Zigzag maps signed values so that small magnitudes stay short: -1 gives (-2) ^
                // (-1) = 1, 1 gives 2 ^ 0 = 2, and -2 gives (-4) ^ (-1) = 3.
                int zigzag32 = (val32 << 1) ^ (val32 >> 31);
                dataSize = SizeUtil.varint32Size(zigzag32);
                break;
            }
            case 17: {
                long val64 = (Long) key;
                // The same zigzag mapping on 64 bits, where the arithmetic shift by 63 spreads the
                // sign bit across the word.
                long zigzag64 = (val64 << 1) ^ (val64 >> 63);
                dataSize = SizeUtil.varint64Size(zigzag64);
                break;
            }
            default:
                // Reached only for an ordinal outside 0 to 17.
                throw new RuntimeException("There is no way to get here, but the compiler thinks otherwise.");
        }
        int keyTotal = keySize + dataSize;

        FieldType valueType = metadata.valueType;
        // The value side repeats every key rule with field number 2, including the doubled tag for
        // GROUP.
        int valueTagSize = SizeUtil.tagSize(2);
        if (valueType == group) {
            valueTagSize *= 2;
        }

        int valueSize;
        int valLength;

        switch (valueType.ordinal()) {
            case 0:
                ((Double) value).getClass();
                valueSize = 8;
                break;
            case 1:
                ((Float) value).getClass();
                valueSize = 4;
                break;
            case 2:
                valueSize = SizeUtil.varint64Size((Long) value);
                break;
            case 3:
                valueSize = SizeUtil.varint64Size((Long) value);
                break;
            case 4:
                valueSize = SizeUtil.varint64Size(((Integer) value).intValue());
                break;
            case 5:
                ((Long) value).getClass();
                valueSize = 8;
                break;
            case 6:
                ((Integer) value).getClass();
                valueSize = 4;
                break;
            case 7:
                ((Boolean) value).getClass();
                valueSize = 1;
                break;
            case 8:
                if (value instanceof LazyList) {
                    valLength = ((LazyList) value).size();
                    valueSize = SizeUtil.varint32Size(valLength) + valLength;
                } else {
                    valueSize = SizeUtil.utf8Size((String) value);
                }
                break;
            case 9:
                valueSize = ((Sizeable) value).computeSize(null);
                break;
            case 10:
                valLength = ((Sizeable) value).computeSize(null);
                valueSize = SizeUtil.varint32Size(valLength) + valLength;
                break;
            case 11:
                if (value instanceof LazyList) {
                    valLength = ((LazyList) value).size();
                    valueSize = SizeUtil.varint32Size(valLength) + valLength;
                } else {
                    valLength = ((byte[]) value).length;
                    valueSize = SizeUtil.varint32Size(valLength) + valLength;
                }
                break;
            case 12:
                valueSize = SizeUtil.varint32Size((Integer) value);
                break;
            case 13:
                valueSize = SizeUtil.varint64Size(((Integer) value).intValue());
                break;
            case 14:
                ((Integer) value).getClass();
                valueSize = 4;
                break;
            case 15:
                ((Long) value).getClass();
                valueSize = 8;
                break;
            case 16: {
                int val32 = (Integer) value;
                int zigzag32 = (val32 << 1) ^ (val32 >> 31);
                valueSize = SizeUtil.varint32Size(zigzag32);
                break;
            }
            case 17: {
                long val64 = (Long) value;
                long zigzag64 = (val64 << 1) ^ (val64 >> 63);
                valueSize = SizeUtil.varint64Size(zigzag64);
                break;
            }
            default:
                throw new RuntimeException("There is no way to get here, but the compiler thinks otherwise.");
        }

        // The total is key tag plus key payload plus value tag plus value payload; if each tag
        // costs t bytes, a bool key with an ordinal 6 value gives 2t + 1 + 4.
        return valueTagSize + valueSize + keyTotal;
    }
}
