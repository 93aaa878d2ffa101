package unnamed;

import java.io.Reader;
import kotlin.io.TextStreamsKt;

/** kotlin's Reader.readText(): the rest of the reader as one string. */
public final class IoUtils {

    private IoUtils() {
    }

    public static String readText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
