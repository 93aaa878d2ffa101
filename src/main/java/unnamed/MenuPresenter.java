package unnamed;

import android.content.Context;

/**
 * Presents a MenuBuilder. The menu calls back here when it closes, when a submenu is picked and
 * when its items change.
 */
public interface MenuPresenter {
    /** Collapses the item's action view; true when it did. */
    boolean collapseItemActionView(MenuItemData item);

    /** Expands the item's action view; true when it did. */
    boolean expandItemActionView(MenuItemData item);

    /**
     * MenuBuilder.addMenuPresenter calls this right after adding the presenter to its list.
     */
    void initForMenu(Context context, MenuBuilder menu);

    void setItemClickListener(ItemClickListener listener);

    /**
     * This is called for every close of a menu the presenter is registered on, including menus it
     * does not show. Those should be ignored.
     */
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    /** Shows the submenu; true when this presenter opened it. */
    boolean onSubMenuSelected(MenuBuilder subMenu);

    /** The menu's items changed: refresh what is shown. */
    void updateMenuView();
}
