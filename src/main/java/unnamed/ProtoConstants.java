package unnamed;

/** Wire-format constants: a tag is the field number shifted left past the wire type bits. */
public final class ProtoConstants {
    /**
     * A tag is (field << 3) | wireType, so field 1 with wire type 2 gives 10.
     */
    public static final int TAG_TYPE_BITS = 3;

    private ProtoConstants() {
    }
}
