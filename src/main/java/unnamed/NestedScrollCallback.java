/*
 * Declares callbacks for nested scrolling: starting and accepting a scroll, pre-scroll and scroll
 * deltas, and stopping, each with a type argument.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollCallback {
    void onNestedScrollAccepted(View child, View target, int axes, int type);
    void onNestedScroll(ViewGroup target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
    void onStopNestedScroll(View target, int type);
    void onNestedPreScroll(int dx, int dy, int[] consumed, int type);
    boolean onStartNestedScroll(View child, View target, int axes, int type);
}
