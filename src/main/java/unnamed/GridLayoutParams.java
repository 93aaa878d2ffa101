/*
 * Layout parameters for a grid child, adding span size, span index, a full-span flag and three
 * state flags to BaseLayoutParams; each constructor passes straight to the base class.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class GridLayoutParams extends BaseLayoutParams {

    public GridLayoutParams(final int width, final int height) {
        super(width, height);
    }

    public GridLayoutParams(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutParams(final ViewGroup.LayoutParams source) {
        super(source);
    }

    public boolean dirty;
    public boolean invalidated;
    public boolean pending;

    public int spanSize;
    public int spanIndex;
    public boolean fullSpan;
}
