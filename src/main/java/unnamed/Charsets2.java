package unnamed;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** kotlin's Charsets.UTF_8. */
public final class Charsets2 {
    public static final Charset UTF_8 = Charsets.UTF_8;

    private Charsets2() {
    }
}
