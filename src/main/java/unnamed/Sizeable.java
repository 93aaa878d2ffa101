package unnamed;

/** A message that knows its serialized size; schema may be null for the message's own schema. */
public interface Sizeable {
    int computeSize(Object schema);
}
