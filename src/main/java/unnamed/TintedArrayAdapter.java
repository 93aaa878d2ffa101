/*
 * String array adapter for a TintableSpinner that gives the item matching the spinner's current
 * text a background in the host's tintColor. When a tint list exists, that background also gets a
 * ripple and state tints. updateColors derives rippleColor and backgroundTint from host.tintList
 * and host.tintColor. It runs in the constructor and must run again after those host values
 * change, because getView reads only the cached results when it builds each item's background.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.focus.FocusRingDrawable;

public final class TintedArrayAdapter extends ArrayAdapter<String> {

    public final TintableSpinner host;

    /**
     * Both fields are null when host.tintList is null, and backgroundTint is also null when
     * tintColor is transparent.
     */
    public ColorStateList backgroundTint;
    public ColorStateList rippleColor;

    public TintedArrayAdapter(TintableSpinner spinner, Context context, int resource, String[] items) {
        super(context, resource, items);
        this.host = spinner;
        updateColors();
    }

    public final void updateColors() {
        ColorStateList newRippleColor = null;
        if (host.tintList != null) {
            // The ripple takes the tint list's pressed-state color and is transparent in every
            // other state. A pressed color missing from the list also falls back to transparent.
            newRippleColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            host.tintList.getColorForState(
                                    new int[]{android.R.attr.state_pressed},
                                    Color.TRANSPARENT
                            ),
                            // 다른 상태들의 색상
                            Color.TRANSPARENT
                    }
            );
        }
        rippleColor = newRippleColor;

        ColorStateList newBackgroundTint = null;
        // Selected-not-pressed and hovered-not-pressed states blend their tint-list color with
        // tintColor, and every other state uses tintColor unchanged. ColorStateList picks the
        // first matching entry, so the empty state set must stay last.
        if (host.tintColor != Color.TRANSPARENT && host.tintList != null) {
            newBackgroundTint = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            ColorBlender.blend(
                                    host.tintList.getColorForState(
                                            new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                                            Color.TRANSPARENT
                                    ),
                                    host.tintColor
                            ),
                            ColorBlender.blend(
                                    host.tintList.getColorForState(
                                            new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed},
                                            Color.TRANSPARENT
                                    ),
                                    host.tintColor
                            ),
                            host.tintColor
                    }
            );
        }
        backgroundTint = newBackgroundTint;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            // Only the entry matching the current text gets a background
            boolean isSelected = host.getText().toString().contentEquals(textView.getText());

            Drawable backgroundDrawable = null;

            // Unselected items, and every item when tintColor is transparent, get a null
            // background. This also clears a background left on a recycled view.
            if (isSelected && host.tintColor != Color.TRANSPARENT) {
                backgroundDrawable = new ColorDrawable(host.tintColor);
                // A non-null rippleColor means tintList is non-null, and tintColor is not
                // transparent here, so backgroundTint is set as well.
                if (rippleColor != null) {
                    backgroundDrawable.setTintList(backgroundTint);
                    RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundDrawable, null);
                    // When the material focus helper returns a drawable for the ripple, the host's
                    // drawableState is copied into it. The ripple itself stays the background
                    // either way.
                    FocusRingDrawable focusRingDrawable = FocusRingDrawable.e(getContext(), rippleDrawable);
                    if (focusRingDrawable != null) {
                        focusRingDrawable.p.x = host.drawableState;
                    }
                    backgroundDrawable = rippleDrawable;
                }
            }
            textView.setBackground(backgroundDrawable);
        }
        return view;
    }
}
