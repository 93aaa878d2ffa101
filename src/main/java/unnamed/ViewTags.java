package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** Per-view animators: each view has at most one Animator, dropped with the view. */
public final class ViewTags {

    /**
     * Weak keys: an entry goes once its view is garbage-collected.
     */
    public static final WeakHashMap<View, Animator> tags = new WeakHashMap<>();

    private ViewTags() {
    }
}
