/*
 * A spinner that passes its adapter and its open state to its own DropDownPopup. setAdapter gives
 * the popup the same adapter, which must also be a ListAdapter. Save and restore wrap the base
 * state in a Bundle together with the popup's showing flag. Restore registers a
 * PopupLayoutListener on the view tree to handle the popup once layout runs.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A spinner whose choices drop down in its own DropDownPopup. An open drop-down is reopened after
 * the first layout when the spinner's state is restored.
 */
public class SpinnerView extends Spinner {
    public final DropDownPopup popup;

    public SpinnerView(Context context) {
        super(context, MODE_DROPDOWN);
        this.popup = new DropDownPopup(this);
    }

    public DropDownPopup getInternalPopup() {
        return popup;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        popup.setAdapter((ListAdapter) adapter);
    }

    @Override
    public boolean performClick() {
        // The click is always consumed with true and the base spinner's handling is not run; a
        // hidden popup only gets its alignment updated from this view's text direction and
        // alignment.
        if (!popup.isShowing()) {
            popup.updateAlignment(getTextDirection(), getTextAlignment());
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("spinner", super.onSaveInstanceState());
        state.putBoolean("showDropdown", popup.isShowing());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast and both keys depend on the Bundle built by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("spinner"));
        if (bundle.getBoolean("showDropdown")) {
            PopupLayoutListener reopen = new PopupLayoutListener(0);
            reopen.target = this;
            getViewTreeObserver().addOnGlobalLayoutListener(reopen);
        }
    }
}
