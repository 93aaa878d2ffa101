package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup shown over an anchor view: its content, the fade running on the content (null when
 * none), the window it is shown in (null when it sits in the view tree) and the anchor.
 */
public final class PopupState {
    public PopupOverlayView contentView;
    /**
     * Stays null while no fade runs, so a reader must check it before use.
     */
    public Animator animation;
    public PopupWindow popupWindow;
    public View anchorView;
}
