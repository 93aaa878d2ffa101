package unnamed;

import android.graphics.RectF;

/** A size taken from a shape's bounds, such as a corner size (Material's CornerSize). */
public interface BoundsMeasure {
    /**
     * Gets the bounds on each call, so a size can follow the shape, such as a fraction of its
     * height.
     */
    float measure(RectF bounds);
}
