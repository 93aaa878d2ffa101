package unnamed;

import java.io.Reader;
import kotlin.io.TextStreamsKt;

/** kotlin's Reader.readText(): the rest of the reader as one string. */
public final class CharStreamsKt {

    private CharStreamsKt() {
    }

    /**
     * Reads to the end of input; the reader is left open for the caller to close.
     */
    public static String readText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
