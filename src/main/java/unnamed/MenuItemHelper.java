package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a menu popup's anchor: once the anchor leaves its window the popup stops following its
 * layout. The target is a PopupMenuPresenter for kind 0, a ListPopupHelper for any other kind.
 */
public final class MenuItemHelper implements View.OnAttachStateChangeListener {
    public Object target;
    public final int kind;

    public MenuItemHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Kind 0 casts the target to PopupMenuPresenter and any other kind casts it to
        // ListPopupHelper. A target of the other type throws ClassCastException.
        if (kind == 0) {
            PopupMenuPresenter presenter = (PopupMenuPresenter) target;
            presenter.treeObserver = stopFollowing(presenter.treeObserver, v, presenter.layoutListener);
        } else {
            ListPopupHelper popup = (ListPopupHelper) target;
            popup.treeObserver = stopFollowing(popup.treeObserver, v, popup.layoutListener);
        }
        // The listener removes itself, so it fires once for each show that added it.
        v.removeOnAttachStateChangeListener(this);
    }

    /** Removes the layout listener; returns the observer that is live now. */
    private static ViewTreeObserver stopFollowing(ViewTreeObserver observer, View v, PopupLayoutListener listener) {
        // Null means the layout listener was never added or has already been removed.
        if (observer == null) {
            return null;
        }
        // A dead observer throws when used. After the detach, the view's own observer is the one
        // to clear.
        if (!observer.isAlive()) {
            observer = v.getViewTreeObserver();
        }
        observer.removeOnGlobalLayoutListener(listener);
        return observer;
    }
}
