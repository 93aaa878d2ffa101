package unnamed;

import kotlin.text.StringsKt;

/** kotlin's CharSequence.trim(): without leading and trailing whitespace. */
public final class StringExtensions {
    private StringExtensions() {
    }

    public static CharSequence trim(String text) {
        // Trims Unicode whitespace, unlike Java's String.trim, which cuts characters up to space.
        return StringsKt.trim((CharSequence) text);
    }
}
