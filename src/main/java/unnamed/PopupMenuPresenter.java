package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcctvpro.jroadsignal.R;

import java.util.ArrayList;

/**
 * A cascading menu: the menu drops down from the anchor and every submenu opens in a popup beside
 * the one it came from, which stays open.
 */
public class PopupMenuPresenter extends MenuPopupBase implements PopupWindow.OnDismissListener {
    /**
     * Menus set before show are kept here in order, then opened by show and cleared.
     */
    public ArrayList<MenuBuilder> pendingMenus;
    /** The shown levels, the root menu first. */
    public ArrayList<ListPopupEntry> showingMenus;
    public PopupLayoutListener layoutListener;
    public MenuItemHelper itemHelper;
    public MenuDivider divider;
    public int rawGravity;
    public int dropDownGravity;
    public Context context;
    public View anchorView;
    public int popupStyleAttr;
    public boolean showIcons;
    public boolean closeImmediately;
    /** 1: submenus open to the right of their parent, 0: to the left. */
    public int menuPosition;
    public int maxWidth;
    public Handler handler;
    public View shownAnchorView;
    public ViewTreeObserver treeObserver;
    public int horizontalOffset;
    public int verticalOffset;
    public boolean forceShowIcon;
    public boolean showTitle;
    private PopupWindow.OnDismissListener dismissListener;
    private ItemClickListener itemClickListener;

    /** Adds a menu level: shown at once while the popup shows, else when show is called. */
    @Override
    public void setMenu(MenuBuilder menu) {
        // The presenter is registered first, so it hears the menu's close and submenu picks even
        // before the menu is shown.
        menu.addMenuPresenter(this, context);
        if (isShowing()) {
            showMenu(menu);
        } else {
            pendingMenus.add(menu);
        }
    }

    @Override
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    @Override
    public void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
    }

    @Override
    public void setGravity(int gravity) {
        this.rawGravity = gravity;
        // Gravity is resolved against the anchor's layout direction: START becomes LEFT in
        // left-to-right and RIGHT in right-to-left. anchorView must be set before this is called.
        this.dropDownGravity = Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection());
    }

    @Override
    public void setHorizontalOffset(int x) {
        this.horizontalOffset = x;
    }

    @Override
    public void setVerticalOffset(int y) {
        this.verticalOffset = y;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean isShowing() {
        // Only the root's window decides; submenu windows do not count on their own.
        return showingMenus.size() > 0 && showingMenus.get(0).popup.isShowing();
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // The root opens first, so later pending menus open as submenus beside it.
        for (MenuBuilder menu : pendingMenus) {
            showMenu(menu);
        }
        pendingMenus.clear();
        shownAnchorView = anchorView;
        // The layout listener is added only when no observer is held, so it is never registered
        // twice.
        boolean addGlobalListener = treeObserver == null;
        treeObserver = shownAnchorView.getViewTreeObserver();
        if (addGlobalListener) {
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        shownAnchorView.addOnAttachStateChangeListener(itemHelper);
    }

    /**
     * Opens one level: the root under the anchor at the set offsets, a submenu beside the last
     * shown level, top-aligned with it.
     */
    private void showMenu(MenuBuilder menu) {
        MenuAdapter adapter = new MenuAdapter(menu, LayoutInflater.from(context), showIcons,
                R.layout.abc_popup_menu_item_layout);
        adapter.forceShowIcon = forceShowIcon;
        int width = measureContentWidth(adapter, context, maxWidth);
        ListPopup popup = new ListPopup(context, null, popupStyleAttr, 0);
        popup.setAdapter(adapter);
        popup.contentWidth = width;
        popup.dropDownGravity = dropDownGravity;
        popup.itemClickListener = this;
        popup.hoverListener = divider;
        popup.setOnDismissListener(this);
        // The first level is the root; every later level is a submenu.
        if (showingMenus.isEmpty()) {
            popup.anchorView = anchorView;
            popup.horizontalOffset = horizontalOffset;
            popup.verticalOffset = verticalOffset;
            popup.epicenterBounds = epicenterBounds;
            if (showTitle && menu.headerTitle != null) {
                TextView title = new TextView(context);
                title.setText(menu.headerTitle);
                popup.headerView = title;
            }
        } else {
            ListPopup parent = showingMenus.get(showingMenus.size() - 1).popup;
            View parentList = parent.listView;
            // A submenu is anchored to the deepest shown list, not to the original anchor.
            popup.anchorView = parentList;
            // For example, a parent list 300 px wide and a popup 250 px wide give +300, placing
            // the popup right of the parent, or -250, ending it at the parent's left edge.
            popup.horizontalOffset = menuPosition == 1 ? parentList.getWidth() : -width;
            // A drop-down opens below its anchor. For a parent 400 px tall, -400 lifts the popup
            // to the parent's top edge.
            popup.verticalOffset = -parentList.getHeight();
        }
        showingMenus.add(new ListPopupEntry(popup, menu));
        popup.show();
    }

    private int indexOf(MenuBuilder menu) {
        for (int i = 0; i < showingMenus.size(); i++) {
            // Levels are matched by the wrapped Menu because MenuBuilder makes a new builder for
            // each submenu selection.
            if (showingMenus.get(i).menu.menu == menu.menu) {
                return i;
            }
        }
        return -1;
    }

    /** Closes every shown level, the deepest first. */
    @Override
    public void dismiss() {
        // The deepest level is dismissed first, so a child is gone before its parent. Each dismiss
        // may reach onDismiss.
        for (int i = showingMenus.size() - 1; i >= 0; i--) {
            ListPopup popup = showingMenus.get(i).popup;
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /** A level's window went away on its own: its menu closes, taking its submenus with it. */
    @Override
    public void onDismiss() {
        // The first level no longer showing is the outermost one that went. Closing its menu
        // removes it and every level below, so one close is enough.
        for (ListPopupEntry entry : showingMenus) {
            if (!entry.popup.isShowing()) {
                entry.menu.close(false);
                return;
            }
        }
    }

    /**
     * Closes the menu's level and every level below it. With none left the presenter stops
     * following the anchor and tells its dismiss listener; a close of all menus also closes the root.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        int index = indexOf(menu);
        // A menu not shown here, because it is already closed or shown elsewhere, is ignored.
        if (index < 0) {
            return;
        }
        while (showingMenus.size() > index) {
            ListPopupEntry entry = showingMenus.remove(showingMenus.size() - 1);
            entry.menu.removeMenuPresenter(this);
            // The listener is cleared before dismiss so that this removal does not reach onDismiss
            // and close the menu again.
            entry.popup.setOnDismissListener(null);
            if (closeImmediately) {
                // With closeImmediately set, the popup leaves without its exit animation.
                entry.popup.popupWindow.setExitTransition(null);
            }
            entry.popup.dismiss();
        }
        if (itemClickListener != null) {
            itemClickListener.onEvent(menu, allMenusAreClosing);
        }
        if (!showingMenus.isEmpty()) {
            // When all menus are closing, closing the root comes back here with index 0, which
            // removes the remaining levels and runs the cleanup below.
            if (allMenusAreClosing) {
                showingMenus.get(0).menu.close(false);
            }
            return;
        }
        // This drops any hover-opened submenu still pending, so none opens after the menu has
        // closed.
        handler.removeCallbacksAndMessages(null);
        if (treeObserver != null) {
            // An observer dies when the view's window changes, and using a dead one throws. The
            // anchor's current observer is fetched instead.
            if (!treeObserver.isAlive()) {
                treeObserver = shownAnchorView.getViewTreeObserver();
            }
            treeObserver.removeOnGlobalLayoutListener(layoutListener);
            treeObserver = null;
        }
        shownAnchorView.removeOnAttachStateChangeListener(itemHelper);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /** Opens the submenu beside its parent level; one already shown is not opened twice. */
    @Override
    public boolean onSubMenuSelected(MenuBuilder subMenu) {
        // A submenu already shown is reported as handled, so no other presenter opens it and it
        // does not open twice.
        if (indexOf(subMenu) >= 0) {
            return true;
        }
        // While the menu shows, setMenu opens the submenu at once beside the deepest level.
        setMenu(subMenu);
        if (itemClickListener != null) {
            itemClickListener.onMenuOpened(subMenu);
        }
        return true;
    }

    @Override
    public void updateMenuView() {
        for (ListPopupEntry entry : showingMenus) {
            // Every level's adapter is the MenuAdapter made in showMenu.
            MenuAdapter adapter = (MenuAdapter) entry.popup.adapter;
            // The width is measured before the refresh so the rows lay out at the new width.
            entry.popup.contentWidth = measureContentWidth(adapter, context, maxWidth);
            adapter.notifyDataSetChanged();
        }
    }
}
