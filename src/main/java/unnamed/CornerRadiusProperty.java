/*
 * Exposes a MaterialButton's corner radius as a float property; both accessors cast the target, so
 * any other type throws ClassCastException.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

public final class CornerRadiusProperty extends CloseHelper {

    @Override
    public final void setCornerRadius(PropertyTarget target, float value) {
        MaterialButton.d((MaterialButton) target, value);
    }

    @Override
    public final float getCornerRadius(Object target) {
        return MaterialButton.c((MaterialButton) target);
    }
}
