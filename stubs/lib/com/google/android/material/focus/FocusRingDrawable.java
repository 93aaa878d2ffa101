// Stand-in for com.google.android.material.focus.FocusRingDrawable (an R8-named Material helper
// that can't be had): e(Context, RippleDrawable) gives the focus ring of a ripple, p.x holds the
// drawable state the ring follows.
package com.google.android.material.focus;

import android.content.Context;
import android.graphics.drawable.RippleDrawable;

public final class FocusRingDrawable {
    public final State p = new State();

    public static FocusRingDrawable e(Context context, RippleDrawable ripple) {
        return ripple == null ? null : new FocusRingDrawable();
    }

    public static final class State {
        public int[] x;
    }
}
