package unnamed;

import android.view.MenuItem;

/**
 * Receives a click on an item and a change notice, each together with the x30 it came from.
 */
public interface MenuActionListener {
    void onMenuItemClicked(x30 menu, MenuItem item);
    void onMenuChanged(x30 menu, MenuItemData data);
}
