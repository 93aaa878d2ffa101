package unnamed;

import java.nio.charset.StandardCharsets;

/** Encoded sizes of protobuf wire values, as CodedOutputStream computes them. */
public final class SizeUtil {

    private SizeUtil() {
    }

    /** Size of the tag of fieldNumber (wire type bits are zero and never change the size). */
    public static int tagSize(int fieldNumber) {
        // Fields 1 to 15 fit in one byte. Field 16 gives 16 << 3 = 128, which takes two.
        return varint32Size(fieldNumber << ProtoConstants.TAG_TYPE_BITS);
    }

    /** Varint size of value read as unsigned 32 bits: 1 to 5 bytes. */
    public static int varint32Size(int value) {
        // A negative int has its top bit set and falls through to 5 bytes.
        if ((value & (~0 << 7)) == 0) {
            return 1;
        }
        if ((value & (~0 << 14)) == 0) {
            return 2;
        }
        if ((value & (~0 << 21)) == 0) {
            return 3;
        }
        if ((value & (~0 << 28)) == 0) {
            return 4;
        }
        return 5;
    }

    /** Varint size of value read as unsigned 64 bits: 1 to 10 bytes, so any negative takes 10. */
    public static int varint64Size(long value) {
        int size = 1;
        // For example, 300 takes 2 bytes. For -1, >>> shifts in zeros, so the loop ends after 10
        // bytes.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Length prefix plus the UTF-8 bytes of value. */
    public static int utf8Size(String value) {
        // Counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return varint32Size(length) + length;
    }
}
