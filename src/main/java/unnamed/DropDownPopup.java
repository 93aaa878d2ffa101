package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The drop-down list of a SpinnerView: a modal list popup as wide as the spinner, picking an item
 * selects it. While shown it follows the spinner's layout and goes away when the spinner does.
 */
public class DropDownPopup extends ListPopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    public final SpinnerView spinner;
    /** The spinner's visible part on screen, filled by each layout check. */
    public final Rect visibleRect = new Rect();
    private PopupLayoutListener layoutListener;

    public DropDownPopup(SpinnerView spinner) {
        super(spinner.getContext(), null, android.R.attr.listPopupWindowStyle, 0);
        this.spinner = spinner;
        // The spinner anchors the popup, which is placed relative to it.
        this.anchorView = spinner;
        this.hidden = true;
        // The popup handles its own clicks: onItemClick selects the item and dismisses.
        this.itemClickListener = this;
        setOnDismissListener(this);
    }

    /**
     * Shows the list with the spinner's text direction and alignment, the selected item checked,
     * and starts following the spinner's layout.
     */
    public void updateAlignment(int textDirection, int textAlignment) {
        // Set before show so the list opens as wide as the spinner.
        contentWidth = spinner.getWidth();
        show();
        ListView list = listView;
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setTextDirection(textDirection);
        list.setTextAlignment(textAlignment);
        // Checking and scrolling need the list that show just created.
        list.setItemChecked(spinner.getSelectedItemPosition(), true);
        list.setSelection(spinner.getSelectedItemPosition());
        // Registered after show and removed in onDismiss, so it follows the spinner only while the
        // popup is up.
        layoutListener = new PopupLayoutListener(1);
        layoutListener.target = this;
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        spinner.setSelection(position);
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Removes the listener added by updateAlignment, so the spinner stops notifying a
        // dismissed popup.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
