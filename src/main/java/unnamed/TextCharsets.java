/*
 * Exposes kotlin's UTF_8 and US_ASCII charsets as plain Java static fields.
 */
package unnamed;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** kotlin's Charsets (UTF_8, US_ASCII). */
public final class TextCharsets {
    public static final Charset UTF_8 = Charsets.UTF_8;
    public static final Charset US_ASCII = Charsets.US_ASCII;

    private TextCharsets() {
    }
}
