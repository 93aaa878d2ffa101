package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A PopupWindow holding a ListView, dropped down from an anchor view.
 */
public class ListPopup {
    public final Context context;
    public final PopupWindow popupWindow;
    public ListView listView;
    public ListAdapter adapter;
    public View anchorView;
    /** Added above the items when the list is built. */
    public View headerView;
    /** Popup width in pixels, or WRAP_CONTENT. */
    public int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int horizontalOffset;
    public int verticalOffset;
    public int dropDownGravity;
    public Rect epicenterBounds;
    /**
     * A modal popup: it takes the input focus and hides the anchor's window from the user, so
     * layout passes there do not move it.
     */
    public boolean hidden;
    public AdapterView.OnItemClickListener itemClickListener;
    public View.OnHoverListener hoverListener;
    private PopupDataSetObserver observer;

    public ListPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.popupWindow = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is created once and moved between adapters, so only the current adapter
        // notifies this popup.
        if (observer == null) {
            observer = new PopupDataSetObserver(this);
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // adapter must not be null, since registering on it would throw.
        adapter.registerDataSetObserver(observer);
        // Before the first show there is no list yet; show applies the adapter then.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Shows the popup below the anchor, or moves and resizes it when it already shows. */
    public void show() {
        // The ListView is built only when none exists. Header and listeners are read at that
        // point, and changes to them afterwards are ignored until the next dismiss.
        if (listView == null) {
            listView = new ListView(context);
            if (headerView != null) {
                listView.addHeaderView(headerView, null, false);
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnHoverListener(hoverListener);
            popupWindow.setContentView(listView);
        }
        // Focusable only when the popup is modal.
        popupWindow.setFocusable(hidden);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setEpicenterBounds(epicenterBounds);
        if (popupWindow.isShowing()) {
            // Any negative width, such as WRAP_CONTENT (-2), becomes -1, which update reads as
            // keeping the current width. A height of -1 keeps the current height.
            popupWindow.update(anchorView, horizontalOffset, verticalOffset, contentWidth < 0 ? -1 : contentWidth, -1);
            return;
        }
        // Size is set only on the first show; later calls go through update and keep it.
        popupWindow.setWidth(contentWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchorView, horizontalOffset, verticalOffset, dropDownGravity);
    }

    /** Moves the showing popup back under its anchor. */
    public void update() {
        // A width and height of -1 keep the current size.
        popupWindow.update(anchorView, horizontalOffset, verticalOffset, -1, -1);
    }

    /** The adapter's data changed: lay the showing popup out again. */
    public void updateContent() {
        // Also builds and shows the popup when it is not showing.
        show();
    }

    public void dismiss() {
        popupWindow.dismiss();
        // Dropping the content and the list makes the next show build a fresh ListView with the
        // current header and listeners.
        popupWindow.setContentView(null);
        listView = null;
    }
}
