/*
 * Static Java entry point to Kotlin's replace: replacing "a" with "b" in "aAa" gives "bAb".
 */
package unnamed;

import kotlin.text.StringsKt;

/** kotlin's String.replace(old, new): every occurrence, case-sensitive. */
public final class JvmStringUtils {

    private JvmStringUtils() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        // false turns ignoreCase off.
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
