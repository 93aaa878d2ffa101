/*
 * Robolectric tests for a popup menu stack: a MenuBuilder over a platform PopupMenu's Menu, a
 * MenuPopupHelper that shows it either as a single list popup or as a cascading presenter, a
 * content-width measure, and a spinner drop-down. setUp builds a two-entry menu (Alpha, plus a
 * More submenu holding Inner) and records the builder's callbacks in events. helper adds an
 * open/close listener that writes to the same list, so each test asserts the exact order of
 * clicks, closes and opens.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.view.*;
import android.widget.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupTest {
    Activity activity;
    Button anchor;
    Menu menu;
    MenuBuilder builder;
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The anchor is set as content and the looper is idled, so the anchor is attached and laid
        // out before any popup is anchored to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new Button(activity);
        activity.setContentView(anchor);
        idle();
        // The PopupMenu is used only to obtain a Menu to populate.
        menu = new PopupMenu(activity, anchor).getMenu();
        menu.add(0, 1, 0, "Alpha").setOnMenuItemClickListener(i -> events.add("click " + i.getTitle()));
        menu.addSubMenu(0, 2, 1, "More").add(0, 3, 0, "Inner");
        builder = new MenuBuilder(activity, menu);
        builder.callback = new MenuActionListener() {
            public void onMenuItemClicked(MenuBuilder m, MenuItem item) { events.add("item " + item.getTitle()); }
            public void onMenuChanged(MenuBuilder m, MenuItemData d) { events.add("changed " + d.item.getTitle()); }
        };
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    MenuPopupHelper helper(View anchorView) {
        MenuPopupHelper h = new MenuPopupHelper(activity, builder, anchorView, false, 0, 0);
        h.itemClickListener = new ItemClickListener() {
            // Each close is recorded with the closed menu's item count and the all flag.
            public void onEvent(MenuBuilder m, boolean all) { events.add("closed " + m.menu.size() + " " + all); }
            // Each open is recorded with the opened menu's header title.
            public boolean onMenuOpened(MenuBuilder m) { events.add("opened " + m.headerTitle); return true; }
        };
        return h;
    }

    @Test
    public void listPopupShowsAtTouchAndItemClickRunsItem() {
        MenuPopupHelper h = helper(anchor);
        // Showing at touch point (10, 20) gives the 48 × 48 epicenter asserted below: 10 − 24 =
        // −14 and 10 + 24 = 34 across, 20 − 24 = −4 and 20 + 24 = 44 down.
        h.showAt(10, 20, true, false);
        ListPopupHelper popup = (ListPopupHelper) h.popup;
        assertTrue(h.isShowing());
        assertEquals(new android.graphics.Rect(-14, -4, 34, 44), popup.epicenterBounds);
        ListView list = popup.popupWindow.listView;
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        // Alpha's own click listener runs instead of the builder callback, and the whole menu tree
        // closes (all = true).
        assertEquals(Arrays.asList("click Alpha", "closed 2 true"), events);
        assertFalse(h.isShowing());
        // After dismissal the helper's popup field is null.
        assertNull(h.popup);
    }

    @Test
    public void listPopupSubmenuReplacesIt() {
        MenuPopupHelper h = helper(anchor);
        h.showAt(0, 0, false, false);
        ((ListPopupHelper) h.popup).popupWindow.listView.performItemClick(null, 1, 1);
        // Clicking More reports the item, closes the list popup without closing the tree (all =
        // false), then opens the submenu with its header title.
        assertEquals(Arrays.asList("item More", "closed 2 false", "opened More"), events);
        assertNull(h.popup);
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    public void cascadingSubmenuKeepsParentOpen() {
        MenuPopupHelper h = helper(anchor);
        h.showAt(0, 0, false, false);
        PopupMenuPresenter p = (PopupMenuPresenter) h.popup;
        p.showingMenus.get(0).popup.listView.performItemClick(null, 1, 1);
        // The submenu is added on top while the parent stays showing.
        assertEquals(2, p.showingMenus.size());
        assertTrue(p.showingMenus.get(0).popup.isShowing());
        p.showingMenus.get(1).popup.listView.performItemClick(null, 0, 0);
        // Clicking Inner closes the submenu (1 item, all = true) first, then the parent (2 items,
        // all = false).
        assertEquals(Arrays.asList("item More", "opened More", "item Inner", "closed 1 true",
                "closed 2 false"), events);
        assertNull(h.popup);
    }

    @Test
    public void measureContentWidthStopsAtCap() {
        MenuAdapter a = new MenuAdapter(builder, LayoutInflater.from(activity), false,
                com.jcctvpro.jroadsignal.R.layout.abc_popup_menu_item_layout);
        // With a large cap the measured width is at least 32. With a cap of 5 it is clamped to 5,
        // and an empty menu measures 0.
        assertTrue(MenuPopupBase.measureContentWidth(a, activity, 10000) >= 32);
        assertEquals(5, MenuPopupBase.measureContentWidth(a, activity, 5));
        menu.clear();
        assertEquals(0, MenuPopupBase.measureContentWidth(a, activity, 5));
    }

    @Test
    public void hiddenAnchorDismissesOnLayout() {
        MenuPopupHelper h = helper(anchor);
        h.showAt(0, 0, false, false);
        // Hiding the anchor and running a layout pass dismisses the popup, reported as a close of
        // the whole tree.
        anchor.setVisibility(View.GONE);
        idle();
        assertFalse(h.isShowing());
        assertEquals(Arrays.asList("closed 2 true"), events);
    }

    @Test
    public void dataSetChangesUpdateOrDismiss() {
        MenuPopupHelper h = helper(anchor);
        h.showAt(0, 0, false, false);
        // An item change is reported through the builder callback. The open list shows the new
        // title without closing.
        builder.onItemChanged(menu.getItem(0).setTitle("Alphabet"));
        assertTrue(h.isShowing());
        assertEquals("Alphabet", ((ListPopupHelper) h.popup).popupWindow.listView.getAdapter().getItem(0).toString());
        ((ListPopupHelper) h.popup).adapter.notifyDataSetInvalidated();
        // Invalidating the list adapter's data dismisses the popup after the change event.
        assertEquals(Arrays.asList("changed Alphabet", "closed 2 true"), events);
        assertNull(h.popup);
    }

    @Test(expected = IllegalStateException.class)
    public void showWithoutAnchorFails() {
        // Showing with a null anchor throws IllegalStateException.
        helper(null).showAt(0, 0, false, false);
    }

    @Test
    public void spinnerDropDownSelectsReopensAndFollowsSpinner() {
        SpinnerView s = new SpinnerView(activity);
        s.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"A", "B"}));
        activity.setContentView(s);
        idle();
        s.performClick();
        // The state is saved while the drop-down is showing. Restoring it after the selection
        // closed the drop-down, then laying out, is expected to reopen it.
        Parcelable state = s.onSaveInstanceState();
        s.popup.listView.performItemClick(null, 1, 1);
        // Picking row 1 selects it and closes the drop-down.
        assertEquals(1, s.getSelectedItemPosition());
        assertFalse(s.popup.isShowing());
        s.onRestoreInstanceState(state);
        s.requestLayout();
        idle();
        assertTrue(s.popup.isShowing());
        // Replacing the content detaches the spinner, and the drop-down is expected to close with
        // it.
        activity.setContentView(new View(activity));
        idle();
        assertFalse(s.popup.isShowing());
    }
}
