package unnamed;

import android.view.MenuItem;

/**
 * One item of a MenuBuilder, as handed to presenters and to the menu's change notice.
 */
public final class MenuItemData {
    public final MenuItem item;

    /**
     * The item is kept as given, with no null check.
     */
    public MenuItemData(MenuItem item) {
        this.item = item;
    }
}
