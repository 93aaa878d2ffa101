/*
 * Shows one MenuBuilder in a single ListPopup anchored to a view, and acts as that menu's
 * presenter. The setters only store values; show() copies them into the popup, makes this helper
 * the popup's dismiss and item-click listener, and starts following the anchor's global layouts
 * and attach state. When the window goes away, onDismiss() marks the helper as used, closes the
 * menu and removes the listeners that show() added, so a helper is shown at most once. A chosen
 * submenu goes to a new MenuPopupHelper with the same anchor, gravity and offsets.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu shown as one list popup under its anchor. A submenu replaces it with a popup of its own.
 */
public class ListPopupHelper extends MenuPopupBase implements PopupWindow.OnDismissListener {
    public PopupLayoutListener layoutListener;
    public MenuItemHelper itemHelper;
    public int dropDownGravity;
    public Context context;
    public MenuBuilder menu;
    public boolean showIcons;
    public MenuAdapter adapter;
    public int popupStyleAttr;
    public int maxWidth;
    public View anchorView;
    public ListPopup popupWindow;
    /** The anchor the popup was shown from; layout changes are followed on it. */
    public View dropDownAnchorView;
    public ViewTreeObserver treeObserver;
    public int horizontalOffset;
    public int verticalOffset;
    public boolean showTitle;
    /**
     * Set by onDismiss and never cleared: after that, isShowing() is false and show() throws.
     */
    public boolean wasDismissed;
    private PopupWindow.OnDismissListener dismissListener;
    private ItemClickListener itemClickListener;

    @Override
    public void setMenu(MenuBuilder menu) {
        this.menu = menu;
    }

    @Override
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    @Override
    public void setForceShowIcon(boolean forceShow) {
        // Writes straight into the adapter, so adapter must already be set when this is called.
        adapter.forceShowIcon = forceShow;
    }

    @Override
    public void setGravity(int gravity) {
        this.dropDownGravity = gravity;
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
        // wasDismissed is checked first, so after onDismiss this returns false whatever the window
        // reports.
        return !wasDismissed && popupWindow.isShowing();
    }

    /** A popup once dismissed, or one without an anchor, cannot be shown. */
    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        if (wasDismissed || anchorView == null) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
        dropDownAnchorView = anchorView;
        ListPopup popup = popupWindow;
        popup.setOnDismissListener(this);
        popup.itemClickListener = this;
        popup.anchorView = anchorView;
        // The layout listener is added only while no observer is held, so it is never registered
        // twice. The observer itself is fetched again from the anchor each time.
        boolean addGlobalListener = treeObserver == null;
        treeObserver = anchorView.getViewTreeObserver();
        if (addGlobalListener) {
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        anchorView.addOnAttachStateChangeListener(itemHelper);
        popup.setAdapter(adapter);
        popup.contentWidth = measureContentWidth(adapter, context, maxWidth);
        popup.dropDownGravity = dropDownGravity;
        popup.horizontalOffset = horizontalOffset;
        popup.verticalOffset = verticalOffset;
        popup.epicenterBounds = epicenterBounds;
        // A header row is added only when a title was asked for and the menu has one; a null
        // headerTitle shows no header.
        if (showTitle && menu.headerTitle != null) {
            TextView title = new TextView(context);
            title.setText(menu.headerTitle);
            popup.headerView = title;
        }
        popup.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The window went away (dismissed or touched outside): close the menu and stop following the anchor. */
    @Override
    public void onDismiss() {
        wasDismissed = true;
        // With allMenusAreClosing true, this reaches this helper's own onCloseMenu while it is
        // still a presenter. isShowing() is already false by then, so the dismiss() there does
        // nothing.
        menu.close(true);
        menu.removeMenuPresenter(this);
        if (treeObserver != null) {
            // The observer kept from show() may no longer be alive, and a dead ViewTreeObserver
            // rejects removals. So the anchor's current observer is used instead.
            if (!treeObserver.isAlive()) {
                treeObserver = dropDownAnchorView.getViewTreeObserver();
            }
            treeObserver.removeOnGlobalLayoutListener(layoutListener);
            treeObserver = null;
        }
        // dropDownAnchorView is assigned only in show(), so this relies on show() having run.
        dropDownAnchorView.removeOnAttachStateChangeListener(itemHelper);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Compared by identity: only this helper's own menu is handled, and closes of any other
        // menu are ignored.
        if (menu != this.menu) {
            return;
        }
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onEvent(menu, allMenusAreClosing);
        }
    }

    /** Opens the submenu in a new popup at the same anchor and offsets. */
    @Override
    public boolean onSubMenuSelected(MenuBuilder subMenu) {
        // dropDownAnchorView is only set by show(), so this expects the helper to have been shown.
        // The new helper gets the same ItemClickListener, so clicks and closes in the submenu
        // reach it too.
        MenuPopupHelper subPopup = new MenuPopupHelper(context, subMenu, dropDownAnchorView, showIcons, popupStyleAttr, 0);
        subPopup.itemClickListener = itemClickListener;
        subPopup.gravity = dropDownGravity;
        subPopup.showAt(horizontalOffset, verticalOffset, true, true);
        if (itemClickListener != null) {
            itemClickListener.onMenuOpened(subMenu);
        }
        // Always true, so MenuBuilder asks no other presenter and counts the submenu as opened.
        return true;
    }

    @Override
    public void updateMenuView() {
        // A change to the items can change row widths, so the width is measured again before the
        // list redraws.
        popupWindow.contentWidth = measureContentWidth(adapter, context, maxWidth);
        adapter.notifyDataSetChanged();
    }
}
