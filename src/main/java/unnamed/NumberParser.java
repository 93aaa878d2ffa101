package unnamed;

import kotlin.text.StringsKt;

/** kotlin's String.toDoubleOrNull(): the number, or null for text that isn't one. */
public final class NumberParser {
    private NumberParser() {
    }

    public static Double toDoubleOrNull(String text) {
        return StringsKt.toDoubleOrNull(text);
    }

    public static Number parseNumber(String text) {
        return StringsKt.toDoubleOrNull(text);
    }
}
