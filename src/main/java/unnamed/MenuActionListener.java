package unnamed;

import android.view.MenuItem;

/**
 * Receives a click on an item and a change notice, each together with the MenuBuilder it came from.
 */
public interface MenuActionListener {
    void onMenuItemClicked(MenuBuilder menu, MenuItem item);
    void onMenuChanged(MenuBuilder menu, MenuItemData data);
}
