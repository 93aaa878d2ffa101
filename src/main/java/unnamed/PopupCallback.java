package unnamed;

import android.widget.PopupWindow;

/**
 * The helper's own dismiss listener: when the popup goes away the helper drops it.
 */
public class PopupCallback implements PopupWindow.OnDismissListener {
    public MenuPopupHelper owner;

    @Override
    public void onDismiss() {
        // owner must be set before the popup is dismissed, or this throws NullPointerException.
        owner.dismiss();
    }
}
