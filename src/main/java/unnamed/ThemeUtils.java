package unnamed;

import android.app.UiModeManager;
import android.content.Context;

/** The app-wide night mode (1 light, 2 dark: UiModeManager's values), applied through the framework. */
public final class ThemeUtils {
    /** The application context, set by the activity before the first switch. */
    public static Context context;

    private ThemeUtils() {
    }

    public static void setDefaultNightMode(int mode) {
        // setApplicationNightMode needs API 31; context must be set before the first call.
        context.getSystemService(UiModeManager.class).setApplicationNightMode(mode);
    }
}
