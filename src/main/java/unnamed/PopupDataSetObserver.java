/*
 * Relays adapter data changes to a ListPopup: a change refreshes its content only while its window
 * is showing, and invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class PopupDataSetObserver extends DataSetObserver {
    public final ListPopup owner;

    public PopupDataSetObserver(final ListPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        final ListPopup popup = this.owner;
        if (popup.popupWindow.isShowing()) {
            popup.updateContent();
        }
    }

    @Override
    public final void onInvalidated() {
        this.owner.dismiss();
    }

}
