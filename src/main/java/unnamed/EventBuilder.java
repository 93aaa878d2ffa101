package unnamed;

/** Protobuf property of an encoded field: its field number. */
public final class EventBuilder {
    /**
     * Zero until set; each instance carries one field number.
     */
    public int tag;
}
