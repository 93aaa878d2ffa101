package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** The content view of a popup; finish() drops the views of the finished popup. */
public class PopupOverlayView extends FrameLayout {

    /**
     * Only the children are removed; the overlay view itself stays where it is.
     */
    public PopupOverlayView(Context context) {
        super(context);
    }

    public void finish() {
        removeAllViews();
    }
}
