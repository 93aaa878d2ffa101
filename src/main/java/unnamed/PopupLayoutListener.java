/*
 * Global-layout listener that keeps a popup in step with its anchor after each layout pass,
 * choosing the behaviour by kind. For menu presenters and list popups, it dismisses the popup when
 * the anchor is missing or not shown and otherwise updates the showing popups. For a drop-down, it
 * shows and updates while the anchor is attached and visible, and dismisses otherwise. For a
 * spinner, it realigns the popup and then unregisters itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * The target type depends on kind: 2 is a PopupMenuPresenter, 1 a DropDownPopup, 0 a SpinnerView,
 * and any other value a ListPopupHelper.
 */
public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * This must hold an instance of the type that kind expects before the first layout callback,
     * or the cast below fails.
     */
    public Object target;

    public final int kind;

    public PopupLayoutListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 2: {
                PopupMenuPresenter presenter = (PopupMenuPresenter) target;

                ArrayList<ListPopupEntry> showingMenus = presenter.showingMenus;
                // Only the first showing menu's hidden flag is checked. When that menu is hidden,
                // nothing is updated or dismissed.
                if (presenter.isShowing() && showingMenus.size() > 0) {

                    if (!showingMenus.get(0).popup.hidden) {

                        View anchorView = presenter.anchorView;

                        if (anchorView == null || !anchorView.isShown()) {
                            presenter.dismiss();
                        } else {
                            int size = showingMenus.size();
                            for (int index = 0; index < size; index++) {
                                showingMenus.get(index).popup.update();
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                break;
            }

            case 1: {
                DropDownPopup popup = (DropDownPopup) target;

                View popupAnchorView = popup.anchorView;
                // The anchor must be attached and have some visible on-screen area.
                // getGlobalVisibleRect also writes that area into popup.visibleRect.
                if (popupAnchorView.isAttachedToWindow() && popupAnchorView.getGlobalVisibleRect(popup.visibleRect)) {
                    popup.show();
                    popup.update();
                    return;
                }
                popup.dismiss();
                break;
            }

            case 0: {
                SpinnerView spinner = (SpinnerView) target;

                // Alignment is refreshed only while the internal popup is closed, using the
                // spinner's current text direction and text alignment.
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.popup.updateAlignment(
                            spinner.getTextDirection(), spinner.getTextAlignment());
                }
                // When an observer is returned, the listener removes itself, so the spinner case
                // runs once per registration.
                ViewTreeObserver observer = spinner.getViewTreeObserver();
                if (observer != null) {
                    observer.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;
            }

            default: {
                ListPopupHelper menuPopup = (ListPopupHelper) target;
                ListPopup popupWindow = menuPopup.popupWindow;
                // An update needs a showing, non-hidden popup and a shown anchor. A showing popup
                // whose anchor is null or not shown is dismissed instead.
                if (menuPopup.isShowing() && !popupWindow.hidden) {
                    View view = menuPopup.dropDownAnchorView;
                    if (view != null && view.isShown()) {
                        popupWindow.update();
                        return;
                    }
                    menuPopup.dismiss();
                }
                return;
            }
        }
    }
}
