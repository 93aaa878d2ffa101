/*
 * Animation callbacks for showing and hiding popup content, chosen by kind. For kinds 0 and 1, the
 * start makes the content visible and the end restores full alpha. For any other kind, the end
 * hides the content, dismisses the popup window or asks the parent to reapply insets, and finishes
 * the content. Every end detaches and clears state.animation.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupTransition extends CloseHelper {

    /**
     * Holds a PopupState for kind 1, a PopupHolder for kind 0, and otherwise an EncoderBuilder
     * whose value is a PopupState.
     */
    public Object target;

    public final int kind;

    public PopupTransition(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd() {
        switch (kind) {
            case 1:{
                PopupState state = (PopupState) target;

                state.contentView.setAlpha(1.0F);
                state.animation.setListener(null);

                state.animation = null;
                break;
            }
            default: {
                PopupState state = (PopupState) ((EncoderBuilder) target).value;
                state.contentView.setVisibility(View.GONE);

                PopupWindow popupWindow = state.popupWindow;
                // When there is a window, dismissing it removes the content. When there is no
                // window and the parent is a View, the parent requests insets again instead.
                if (popupWindow != null)
                    popupWindow.dismiss();
                else if (state.contentView.getParent() instanceof View) {
                    View parent = (View) state.contentView.getParent();
                    parent.requestApplyInsets();
                }

                state.contentView.finish();

                // state.animation must be non-null here. It is detached and cleared, and then the
                // anchor requests insets again.
                state.animation.setListener(null);

                state.animation = null;
                state.anchorView.requestApplyInsets();
                break;
            }
            case 0: {
                PopupState state = ((PopupHolder) target).state;

                state.contentView.setAlpha(1.0F);
                state.animation.setListener(null);
                state.animation = null;
                break;
            }
        }
    }

    @Override
    public void onAnimationStart() {
        switch (kind) {
            case 1: {
                PopupState state = (PopupState) target;
                // Only kind 1 also asks a View parent to reapply insets once the content becomes
                // visible. Other kinds beyond 0 and 1 do nothing on start.
                state.contentView.setVisibility(View.VISIBLE);
                if (state.contentView.getParent() instanceof View) {
                    View parent = (View) state.contentView.getParent();
                    parent.requestApplyInsets();
                }
                break;
            }
            case 0:
                ((PopupHolder) target).state.contentView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
