package unnamed;

import java.io.IOException;

/** Encoding context: takes one field, named and tagged by its descriptor, with its value. */
public interface DataEncoder {
    /**
     * May throw IOException from the underlying output.
     */
    void encode(EncoderConfig field, Object value) throws IOException;
}
