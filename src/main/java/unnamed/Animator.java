package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Property animation of one view (the view's own ViewPropertyAnimator), reporting its start and
 * end to a CloseHelper listener.
 */
public final class Animator {

    private final ViewPropertyAnimator animator;

    private Animator(View view) {
        // view.animate() returns the view's single ViewPropertyAnimator.
        this.animator = view.animate();
    }

    /** The view's animator, shared by every caller for the same view (kept in ViewTags.tags). */
    public static Animator animate(View view) {
        // One Animator per view, so calls for the same view all drive the same running animation.
        Animator animator = ViewTags.tags.get(view);
        if (animator == null) {
            animator = new Animator(view);
            ViewTags.tags.put(view, animator);
        }
        return animator;
    }

    /** Animates the view's alpha to value. */
    public Animator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    /** Sets the listener of the animation; null removes it. */
    public Animator setListener(final CloseHelper listener) {
        // Because the animator is shared, a listener left from an earlier caller keeps firing
        // until it is replaced or cleared.
        if (listener == null) {
            animator.setListener(null);
            return this;
        }
        // Only start and end are passed on. A cancel is not, but the platform still calls end
        // after it.
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd();
            }
        });
        return this;
    }
}
