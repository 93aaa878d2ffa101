/*
 * Shared base for menu popups that measures list content width and sends list clicks back to the
 * menu. Subclasses supply the anchor, gravity, offsets, dismiss listener, title and icon options,
 * and the menu through the abstract setters. onItemClick finds the MenuAdapter behind the clicked
 * list, takes its MenuBuilder and asks it to perform the clicked item's action, with this popup as
 * the presenter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopupBase implements MenuPresenter, MenuPopup, AdapterView.OnItemClickListener {

    public Rect epicenterBounds;
    public abstract void setAnchorView(View anchor);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int x);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setShowTitle(boolean showTitle);

    public abstract void setVerticalOffset(int y);
    public abstract void setMenu(MenuBuilder menu);

    /**
     * Returns the widest measured item width, capped at maxWidth.
     */
    public static int measureContentWidth(ListAdapter adapter, Context context, int maxWidth) {
        // Both specs are UNSPECIFIED, so each item reports its natural width and not one bounded
        // by a parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemCount = adapter.getCount();
        int width = 0;
        int i = 0;
        int itemType = 0;
        FrameLayout frameLayout = null;
        View view = null;
        while (i < itemCount) {
            int itemViewType = adapter.getItemViewType(i);
            // A recycled view only fits items of its own view type, so a change of type drops it
            // and the adapter builds a new one. For example, types 0, 0, 1 reuse the view once and
            // then rebuild it.
            if (itemViewType != itemType) {
                itemType = itemViewType;
                view = null;
            }
            // One FrameLayout serves as the parent for every getView call. It is created lazily,
            // so an empty adapter creates none and returns 0.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            view = adapter.getView(i, view, frameLayout);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = view.getMeasuredWidth();
            // Measuring stops early once an item reaches the cap. For example, with maxWidth 300
            // and widths 120 then 310, it returns 300 without measuring the rest.
            if (measuredWidth >= maxWidth) {
                return maxWidth;
            }
            if (measuredWidth > width) {
                width = measuredWidth;
            }
            i++;
        }
        return width;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemData item) {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemData item) {
        return false;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MenuAdapter menuAdapter;
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // Headers or footers wrap the adapter, so it is unwrapped to reach MenuAdapter. getItem
        // still uses the outer adapter, where position counts headers.
        if (listAdapter instanceof HeaderViewListAdapter) {
            menuAdapter = (MenuAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            menuAdapter = (MenuAdapter) listAdapter;
        }
        MenuBuilder menuBuilder = menuAdapter.menuBuilder;
        MenuItem menuItem = (MenuItem) listAdapter.getItem(position);
        boolean isPopupMenuPresenter = this instanceof PopupMenuPresenter;
        // FLAG_KEEP_OPEN_ON_SUBMENU_OPENED is passed only from a PopupMenuPresenter. Every other
        // subclass passes 0.
        menuBuilder.performItemAction(menuItem, this, isPopupMenuPresenter ? MenuBuilder.FLAG_KEEP_OPEN_ON_SUBMENU_OPENED : 0);
    }
}
