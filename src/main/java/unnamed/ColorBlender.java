package unnamed;

import android.graphics.Color;

/** Colour compositing (Material's MaterialColors.layer). */
public final class ColorBlender {

    private ColorBlender() {
    }

    /** Draws overlay over base, alpha included: an opaque overlay hides base, a clear one keeps it. */
    public static int blend(int overlay, int base) {
        int overlayAlpha = Color.alpha(overlay);
        int baseAlpha = Color.alpha(base);
        // Coverage union: 255 minus the product of both transparencies. Example: alphas 128 and
        // 128 give 255 - 63 = 192.
        int alpha = 255 - (255 - baseAlpha) * (255 - overlayAlpha) / 255;
        return Color.argb(alpha,
                channel(Color.red(overlay), overlayAlpha, Color.red(base), baseAlpha, alpha),
                channel(Color.green(overlay), overlayAlpha, Color.green(base), baseAlpha, alpha),
                channel(Color.blue(overlay), overlayAlpha, Color.blue(base), baseAlpha, alpha));
    }

    private static int channel(int over, int overAlpha, int under, int underAlpha, int alpha) {
        // Both colours fully transparent: transparent black, with no division by zero.
        if (alpha == 0) {
            return 0;
        }
        return (255 * over * overAlpha + under * underAlpha * (255 - overAlpha)) / (alpha * 255);
    }
}
