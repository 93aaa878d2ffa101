/*
 * Robolectric tests for popup fade transitions and a dialog item-click listener. state builds a
 * PopupState whose content view sits in a FrameLayout that counts requestApplyInsets calls. fade
 * starts an alpha animation with a PopupTransition as its listener and advances the main looper so
 * the animation finishes. Each fade test pairs a constructor integer with a target of a matching
 * type (PopupState, PopupHolder or EncoderBuilder). The last two tests check whether the
 * item-click listener leaves the dialog showing after it reports the clicked position.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    int insets;
    FrameLayout parent = new FrameLayout(activity) {
        // Counts each inset request, then keeps the normal behavior.
        @Override public void requestApplyInsets() { insets++; super.requestApplyInsets(); }
    };

    PopupState state(float alpha, int visibility) {
        PopupState s = new PopupState();
        s.contentView = new PopupOverlayView(activity);
        s.contentView.addView(new TextView(activity));
        s.contentView.setAlpha(alpha);
        s.contentView.setVisibility(visibility);
        s.anchorView = parent;
        parent.addView(s.contentView);
        activity.setContentView(parent);
        return s;
    }

    void fade(PopupState s, float to, PopupTransition t) {
        s.animation = Animator.animate(s.contentView).alpha(to).setListener(t);
        // Advances the main looper by one second so the animation can run to its end and call the
        // listener's end callback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test public void showFadeMakesContentVisibleAndEndsAtFullAlpha() {
        PopupState s = state(0f, View.INVISIBLE);
        PopupTransition t = new PopupTransition(1);
        t.target = s;
        // Reset after setup, so only requests made during the fade are counted.
        insets = 0;
        fade(s, 1f, t);
        assertEquals(View.VISIBLE, s.contentView.getVisibility());
        assertEquals(1f, s.contentView.getAlpha(), 0f);
        // At the end of the show fade, the state's animation field is cleared.
        assertNull(s.animation);
        assertTrue(insets > 0);
    }

    @Test public void showThroughHolderEndsTheSameWay() {
        PopupState s = state(0f, View.GONE);
        PopupHolder h = new PopupHolder();
        h.state = s;
        PopupTransition t = new PopupTransition(0);
        t.target = h;
        fade(s, 1f, t);
        assertEquals(View.VISIBLE, s.contentView.getVisibility());
        assertEquals(1f, s.contentView.getAlpha(), 0f);
        assertNull(s.animation);
    }

    @Test public void hideInViewTreeHidesFinishesAndReappliesInsets() {
        PopupState s = state(1f, View.VISIBLE);
        EncoderBuilder b = EncoderConfig.of("popup");
        b.value = s;
        insets = 0;
        PopupTransition t = new PopupTransition(2);
        t.target = b;
        fade(s, 0f, t);
        assertEquals(View.GONE, s.contentView.getVisibility());
        // Hiding also removes the content view's children.
        assertEquals(0, s.contentView.getChildCount());
        assertNull(s.animation);
        // The hide is expected to request insets exactly twice.
        assertEquals(2, insets);
    }

    @Test public void hideInPopupWindowDismissesIt() {
        PopupState s = state(1f, View.VISIBLE);
        s.popupWindow = new PopupWindow(new TextView(activity), 10, 10);
        // The popup window must be showing before the fade for the dismissal check to mean
        // anything.
        s.popupWindow.showAtLocation(parent, 0, 0, 0);
        EncoderBuilder b = EncoderConfig.of("popup");
        b.value = s;
        PopupTransition t = new PopupTransition(3);
        t.target = b;
        fade(s, 0f, t);
        assertFalse(s.popupWindow.isShowing());
        assertEquals(View.GONE, s.contentView.getVisibility());
    }

    int clicked = -1;

    AppDialog click(boolean keepOpen) {
        DialogParams p = new DialogParams();
        // The listener asserts that the dialog is still showing, so the position is reported
        // before any dismissal.
        p.itemClickListener = (d, which) -> { clicked = which; assertTrue(((AppDialog) d).isShowing()); };
        // The checked flag decides the outcome: false dismisses the dialog after the click, true
        // keeps it open.
        p.checked = keepOpen;
        DialogItemClickListener l = new DialogItemClickListener();
        l.alertParams = p;
        l.dialogHolder = new DialogHolder();
        l.dialogHolder.dialog = new AppDialog(activity);
        l.dialogHolder.dialog.show();
        ListView list = new ListView(activity);
        list.setOnItemClickListener(l);
        // Clicks position 2, which the listener records in clicked.
        list.performItemClick(null, 2, 2);
        return l.dialogHolder.dialog;
    }

    @Test public void itemClickReportsPositionThenDismisses() {
        assertFalse(click(false).isShowing());
        assertEquals(2, clicked);
    }

    @Test public void singleChoiceItemClickKeepsDialogOpen() {
        assertTrue(click(true).isShowing());
        assertEquals(2, clicked);
    }
}
