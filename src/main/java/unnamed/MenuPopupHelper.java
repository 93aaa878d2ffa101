/*
 * Lazily builds and shows a popup for a menu, anchored to a view. The first call to getPopup picks
 * a cascading presenter when the screen's smaller real dimension reaches a dimension resource, and
 * a single list popup otherwise. At creation it copies in the listener, gravity, icon flag and
 * anchor, so later changes to those fields reach only a popup built after the next dismiss.
 * dismiss drops the cached popup, so the next showAt builds a fresh one. showAt can place the
 * popup at a touch point and records a touch-sized epicenter rectangle around it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jcctvpro.jroadsignal.R;

import java.util.ArrayList;

public class MenuPopupHelper {
    public final Context context;
    public final MenuBuilder menu;
    public final boolean showIcons;
    public final int defStyleAttr;
    /**
     * The callback keeps a back-reference to this helper and is installed as the dismiss listener
     * of every popup it creates.
     */
    public final PopupCallback callback;

    public View anchorView;
    public MenuPopupBase popup;
    public int gravity = Gravity.START;
    public boolean overlapAnchor;
    public PopupWindow.OnDismissListener dismissListener;
    public ItemClickListener itemClickListener;

    /**
     * The constructor stores configuration only; no popup or window work happens until getPopup.
     */
    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView,
                           boolean showIcons, int defStyleAttr, int defStyleRes) {
        PopupCallback popupCallback = new PopupCallback();
        popupCallback.owner = this;
        this.callback = popupCallback;
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.showIcons = showIcons;
        this.defStyleAttr = defStyleAttr;
    }

    public final MenuPopupBase getPopup() {
        if (this.popup == null) {
            Context context = this.context;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes system bars. Taking the smaller side makes the choice
            // independent of rotation: 1080×2400 gives 1080 in either orientation.
            display.getRealSize(size);

            int smallestSide = Math.min(size.x, size.y);
            int cascadingMenuMinSize = context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);

            MenuBuilder menu = this.menu;
            View anchor = this.anchorView;
            boolean showIcons = this.showIcons;
            int defStyleAttr = this.defStyleAttr;

            MenuPopupBase popup;
            if (smallestSide >= cascadingMenuMinSize) {
                // Cascading popup
                PopupMenuPresenter presenter = new PopupMenuPresenter();
                popup = presenter;
                presenter.pendingMenus = new ArrayList<>();
                presenter.showingMenus = new ArrayList<>();
                PopupLayoutListener layoutListener = new PopupLayoutListener(2);
                layoutListener.target = popup;
                presenter.layoutListener = layoutListener;
                MenuItemHelper itemHelper = new MenuItemHelper(0);
                itemHelper.target = popup;
                presenter.itemHelper = itemHelper;
                MenuDivider divider = new MenuDivider(8);
                divider.target = popup;
                presenter.divider = divider;
                presenter.rawGravity = 0;
                presenter.dropDownGravity = 0;
                presenter.context = context;
                presenter.anchorView = anchor;
                presenter.popupStyleAttr = defStyleAttr;
                presenter.showIcons = showIcons;
                presenter.closeImmediately = false;
                // The anchor must be non-null here because its layout direction is read:
                // left-to-right gives 1, right-to-left gives 0.
                presenter.menuPosition = (anchor.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) ? 1 : 0;
                Resources res = context.getResources();
                // The width limit is the larger of half the screen width and the dialog-width
                // resource, so on a 1080 px-wide screen it is at least 540 px.
                presenter.maxWidth = Math.max(
                        res.getDisplayMetrics().widthPixels / 2,
                        res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
                presenter.handler = new Handler();
            } else {
                // Standard list popup
                ListPopupHelper listPopup = new ListPopupHelper();
                popup = listPopup;
                PopupLayoutListener layoutListener = new PopupLayoutListener(3);
                layoutListener.target = popup;
                listPopup.layoutListener = layoutListener;
                MenuItemHelper itemHelper = new MenuItemHelper(2);
                itemHelper.target = popup;
                listPopup.itemHelper = itemHelper;
                listPopup.dropDownGravity = 0;
                listPopup.context = context;
                listPopup.menu = menu;
                listPopup.showIcons = showIcons;
                LayoutInflater inflater = LayoutInflater.from(context);
                listPopup.adapter = new MenuAdapter(menu, inflater, showIcons,
                        R.layout.abc_popup_menu_item_layout);
                listPopup.popupStyleAttr = defStyleAttr;
                Resources res = context.getResources();
                listPopup.maxWidth = Math.max(
                        res.getDisplayMetrics().widthPixels / 2,
                        res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
                listPopup.anchorView = anchor;
                listPopup.popupWindow = new ListPopup(context, null, defStyleAttr, 0);
                // Only the list variant registers itself as a presenter on the menu at creation
                // time.
                menu.addMenuPresenter(popup, context);
            }

            // These setters run only when the popup is first built, which is why configuration
            // must be set before the first show.
            popup.setMenu(menu);
            popup.setOnDismissListener(this.callback);
            popup.setAnchorView(this.anchorView);
            popup.setItemClickListener(this.itemClickListener);
            popup.setForceShowIcon(this.overlapAnchor);
            popup.setGravity(this.gravity);
            this.popup = popup;
        }
        return this.popup;
    }

    /**
     * Returns false when no popup has been built yet or after dismiss has cleared it.
     */
    public final boolean isShowing() {
        MenuPopupBase popup = this.popup;
        return popup != null && popup.isShowing();
    }

    /**
     * Clears only the cached reference and notifies the listener; no method of the popup itself is
     * called here.
     */
    public void dismiss() {
        this.popup = null;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    public final void showAt(int x, int y, boolean fromTouch, boolean isKeyboard) {
        MenuPopupBase popup = getPopup();
        // The keyboard flag is passed straight through as the popup's show-title setting.
        popup.setShowTitle(isKeyboard);

        if (fromTouch) {
            int horizontalOffset = x;
            // When the horizontal bits of the layout-resolved gravity equal Gravity.RIGHT, the offset
            // is moved left by the anchor's width.
            if ((Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // For example, with x = 50 and an anchor 200 px wide, the offset becomes −150.
                horizontalOffset -= this.anchorView.getWidth();
            }
            popup.setHorizontalOffset(horizontalOffset);
            popup.setVerticalOffset(y);
            // Half of a 48 dp square in pixels: at density 2.625, 48 × 2.625 / 2 gives 63. With an
            // offset of −150 and y = 40, the rectangle is (−213, −23, −87, 103).
            int touchHalfSize = (int) ((48.0f * this.context.getResources().getDisplayMetrics().density) / 2.0f);
            Rect bounds = new Rect(horizontalOffset - touchHalfSize, y - touchHalfSize,
                    horizontalOffset + touchHalfSize, y + touchHalfSize);
            popup.epicenterBounds = bounds;
        }

        // The popup is shown even when fromTouch is false, using whatever offsets and epicenter it
        // already holds.
        popup.show();
    }
}
