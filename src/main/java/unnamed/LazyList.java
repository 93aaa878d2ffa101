package unnamed;

/** Immutable byte string (protobuf ByteString); sized as length-prefixed bytes. */
public final class LazyList {
    private final byte[] bytes;

    public LazyList(byte[] bytes) {
        // Copied, so later changes to the caller's array do not reach this string.
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }
}
