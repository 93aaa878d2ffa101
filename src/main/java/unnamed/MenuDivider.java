package unnamed;

import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Hover listener of a cascading menu's lists (kind 8, target a PopupMenuPresenter): resting the
 * pointer on an item with a submenu opens it after a short delay; moving on cancels that.
 */
public final class MenuDivider implements View.OnHoverListener {
    /** How long the pointer rests on an item before its submenu opens. */
    public static final long SUBMENU_TIMEOUT_MS = 200;

    public Object target;
    public final int kind;

    public MenuDivider(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        PopupMenuPresenter presenter = (PopupMenuPresenter) target;
        // Every hover event cancels what is pending, so a submenu opens only for the item the
        // pointer rests on for the full delay.
        presenter.handler.removeCallbacksAndMessages(null);
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            return false;
        }
        ListView list = (ListView) v;
        // The coordinates are relative to the list. INVALID_POSITION means the pointer is over no
        // row.
        int position = list.pointToPosition((int) event.getX(), (int) event.getY());
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        MenuItem item = (MenuItem) list.getItemAtPosition(position);
        if (item == null || !item.hasSubMenu()) {
            return false;
        }
        ListAdapter adapter = list.getAdapter();
        // A header view makes the list wrap its adapter, so it is unwrapped to reach the
        // MenuAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        MenuBuilder menu = ((MenuAdapter) adapter).menuBuilder;
        // The flag keeps this level open while its submenu shows beside it.
        presenter.handler.postDelayed(
                () -> menu.performItemAction(item, presenter, MenuBuilder.FLAG_KEEP_OPEN_ON_SUBMENU_OPENED),
                SUBMENU_TIMEOUT_MS);
        // Returning false leaves the event unconsumed, so the list still handles the hover itself.
        return false;
    }
}
