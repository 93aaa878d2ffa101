package unnamed;

import java.io.IOException;

/** Writes one object's fields into an encoding context (a DataEncoder). */
public interface Encoder {
    /**
     * Writes into context instead of returning a value; write failures surface as IOException.
     */
    void encode(Object value, Object context) throws IOException;
}
