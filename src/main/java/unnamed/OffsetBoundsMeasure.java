package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetBoundsMeasure implements BoundsMeasure {
    public BoundsMeasure inner;
    public float offset;

    @Override
    public float measure(RectF bounds) {
        float value = this.inner.measure(bounds);
        // The result is never negative. For example, inner 3 with offset -5 gives 0, not -2.
        return Math.max(0.0f, value + offset);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OffsetBoundsMeasure)) {
            return false;
        }
        OffsetBoundsMeasure measure = (OffsetBoundsMeasure) other;
        // The offset is compared with float ==, so a NaN offset never equals another instance.
        return inner.equals(measure.inner) &&
               offset == measure.offset;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{inner, offset});
    }
}
