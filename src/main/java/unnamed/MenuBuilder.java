package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * A menu as the popups show it: the items of an android.view.Menu, the presenters showing them,
 * and the callback told of clicks and changes.
 */
public class MenuBuilder {
    /** Flag of performItemAction: a submenu opened from the item keeps this menu open. */
    public static final int FLAG_KEEP_OPEN_ON_SUBMENU_OPENED = 4;

    public final Context context;
    public final Menu menu;
    public MenuActionListener callback;
    /** Shown above the items when a popup is asked to show its title. */
    public CharSequence headerTitle;

    private final ArrayList<MenuPresenter> presenters = new ArrayList<>();
    /**
     * This guard stops a close that a presenter starts from inside onCloseMenu from running the
     * loop again.
     */
    private boolean isClosing;

    public MenuBuilder(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
    }

    public void addMenuPresenter(MenuPresenter presenter, Context context) {
        presenters.add(presenter);
        // The presenter is listed before initForMenu, so it already hears this menu's calls during
        // its own setup.
        presenter.initForMenu(context, this);
    }

    public void removeMenuPresenter(MenuPresenter presenter) {
        presenters.remove(presenter);
    }

    /** The visible items, in menu order. */
    public ArrayList<MenuItem> getVisibleItems() {
        // A new list is built on each call, so callers may keep or change it freely.
        ArrayList<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Runs the item: its own click listener or intent first, else the callback. An item with a
     * submenu opens it through the presenters; any other item closes every menu.
     */
    public boolean performItemAction(MenuItem item, MenuPresenter presenter, int flags) {
        if (item == null || !item.isEnabled()) {
            return false;
        }
        // FLAG_PERFORM_NO_CLOSE stops the Menu from closing itself; whether to close is decided
        // below.
        boolean invoked = menu.performIdentifierAction(item.getItemId(), Menu.FLAG_PERFORM_NO_CLOSE);
        // The callback runs only when no listener or intent took the item, and its call counts as
        // handled.
        if (!invoked && callback != null) {
            callback.onMenuItemClicked(this, item);
            invoked = true;
        }
        // A plain item closes every menu, whether it was handled or not.
        if (!item.hasSubMenu()) {
            close(true);
            return invoked;
        }
        // Without the flag, this menu closes before the submenu opens, but not the menus above it.
        if ((flags & FLAG_KEEP_OPEN_ON_SUBMENU_OPENED) == 0) {
            close(false);
        }
        // A new builder is made for each selection. Presenters match shown submenus by the wrapped
        // Menu, not by this object.
        MenuBuilder subMenu = new MenuBuilder(context, item.getSubMenu());
        subMenu.callback = callback;
        subMenu.headerTitle = item.getTitle();
        invoked |= dispatchSubMenuSelected(subMenu, presenter);
        // No listener, callback or presenter took the item, so everything closes.
        if (!invoked) {
            close(true);
        }
        return invoked;
    }

    private boolean dispatchSubMenuSelected(MenuBuilder subMenu, MenuPresenter preferred) {
        // A submenu with no visible items is never opened.
        if (subMenu.getVisibleItems().isEmpty()) {
            return false;
        }
        if (preferred != null && preferred.onSubMenuSelected(subMenu)) {
            return true;
        }
        for (MenuPresenter presenter : new ArrayList<>(presenters)) {
            if (presenter != preferred && presenter.onSubMenuSelected(subMenu)) {
                return true;
            }
        }
        return false;
    }

    /** Tells every presenter the menu closes; a close started from a presenter is not repeated. */
    public void close(boolean allMenusAreClosing) {
        if (isClosing) {
            return;
        }
        isClosing = true;
        // The loop runs over a copy because presenters remove themselves from the list while
        // handling the close.
        for (MenuPresenter presenter : new ArrayList<>(presenters)) {
            presenter.onCloseMenu(this, allMenusAreClosing);
        }
        isClosing = false;
    }

    /** Call after changing an item: the presenters refresh and the callback hears of it. */
    public void onItemChanged(MenuItem item) {
        for (MenuPresenter presenter : new ArrayList<>(presenters)) {
            presenter.updateMenuView();
        }
        if (callback != null) {
            callback.onMenuChanged(this, new MenuItemData(item));
        }
    }
}
