package unnamed;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin's String.isBlank() and split(delimiter). */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        // Empty or whitespace-only text counts as blank.
        return StringsKt.isBlank(text);
    }

    /** Every part, empty ones included: "a..b" gives [a, "", b]. */
    public static List<String> split(String text, String delimiter) {
        // Case-sensitive; limit 0 keeps every part.
        return StringsKt.split(text, new String[]{delimiter}, false, 0);
    }
}
