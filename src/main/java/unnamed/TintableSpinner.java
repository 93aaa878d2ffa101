package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Drop-down text field (Material's exposed drop-down menu) whose rows a TintedArrayAdapter tints:
 * tintColor marks the row equal to the current text, tintList gives its pressed, selected and
 * hovered colors, and drawableState follows this view's current drawable state.
 */
public class TintableSpinner extends AutoCompleteTextView {
    public ColorStateList tintList;
    public int tintColor;
    public int[] drawableState;

    public TintableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken in the constructor so the adapter has a state before the first change.
        drawableState = getDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Refreshed on every change so row tinting follows pressed, selected and hovered states.
        drawableState = getDrawableState();
    }
}
