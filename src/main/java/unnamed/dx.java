package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The protobuf-side UTF-8 charset (protobuf's Internal.UTF_8), handed on from the JDK. */
public final class dx {
    public static final Charset a = StandardCharsets.UTF_8;

    private dx() {
    }
}
