/*
 * Robolectric unit tests for a recycler-style item holder, a tinted drop-down adapter, a
 * corner-radius property and an offset bounds measure. Each test builds its object directly, sets
 * public fields and checks the result. RecyclerView's debug-assertion flag is static and shared
 * across tests, so the @After hook turns it off after every test, including those that switch it
 * on.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {
    /**
     * Robolectric's application context is used for every view the tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void debugOff() {
        // Without this reset, a test that enabled assertions would leave setIsRecyclable and
        // resetState throwing or behaving as they do under debug in later tests.
        RecyclerView.sDebugAssertionsEnabled = false;
    }

    private ItemViewHolder holder() {
        ItemViewHolder holder = new ItemViewHolder();
        holder.itemView = new FrameLayout(context);
        // The first test casts the item view's layout params to GridLayoutParams to read
        // layoutDirty, so the holder's view must carry that type.
        holder.itemView.setLayoutParams(new GridLayoutParams(100, 40));
        // This puts each new holder into its reset state. The debug test shows what a non-debug
        // reset leaves: position -1 and flags 0.
        holder.resetState();
        return holder;
    }

    @Test
    public void holderShiftsAndPinsItsRow() {
        ItemViewHolder holder = holder();
        GridLayoutParams params = (GridLayoutParams) holder.itemView.getLayoutParams();
        // Cleared first, so the later assertTrue proves the offset calls set it.
        params.layoutDirty = false;
        holder.position = 4;
        // Offsets add up to 4 + 2 + 1 = 7, while getSafePosition is expected to keep reporting 4,
        // the position before the first shift.
        holder.offsetPosition(2, false);
        holder.offsetPosition(1, false);
        assertEquals(7, holder.position);
        assertEquals(4, holder.getSafePosition());
        assertTrue(params.layoutDirty);

        // Two false calls and one true call leave a count of 1. The holder stays unrecyclable and
        // toString shows that count. The second true call brings it back to recyclable.
        holder.setIsRecyclable(false);
        holder.setIsRecyclable(false);
        holder.setIsRecyclable(true);
        assertFalse(holder.isRecyclable());
        assertTrue(holder.toString().contains("not recyclable(1)"));
        holder.setIsRecyclable(true);
        assertTrue(holder.isRecyclable());
    }

    @Test
    public void unmatchedRecyclableClampsOrThrowsUnderDebug() {
        ItemViewHolder holder = holder();
        holder.setIsRecyclable(true);
        // A true call with no matching false call leaves the count at 0 instead of going negative
        // while debug assertions are off.
        assertEquals(0, holder.recyclableCount);
        RecyclerView.sDebugAssertionsEnabled = true;
        // With debug assertions on, the same unmatched call throws.
        assertThrows(RuntimeException.class, () -> holder.setIsRecyclable(true));
    }

    @Test
    public void resetKeepsTempDetachedHolderUnderDebug() {
        ItemViewHolder holder = holder();
        holder.position = 3;
        // With this flag set and debug assertions on, resetState leaves the position untouched.
        // With assertions off, it clears the position to -1 and the flags to 0.
        holder.addFlags(256);
        RecyclerView.sDebugAssertionsEnabled = true;
        holder.resetState();
        assertEquals(3, holder.position);
        RecyclerView.sDebugAssertionsEnabled = false;
        holder.resetState();
        assertEquals(-1, holder.position);
        assertEquals(0, holder.mFlags);
    }

    @Test
    public void resetDropsNestedListOnlyWhenOutsideItem() {
        ItemViewHolder holder = holder();
        View inside = new View(context);
        ((FrameLayout) holder.itemView).addView(inside);
        // An owner reference to a view inside the item view survives a reset. A reference to an
        // unrelated view is cleared to null.
        holder.ownerRef = new WeakReference<>(inside);
        holder.resetState();
        assertNotNull(holder.ownerRef);
        holder.ownerRef = new WeakReference<>(new View(context));
        holder.resetState();
        assertNull(holder.ownerRef);
    }

    private TintableSpinner spinner(String text, ColorStateList list) {
        TintableSpinner spinner = new TintableSpinner(context, null);
        spinner.setText(text);
        // The tint fields are set directly. The adapter reads them when it is built.
        spinner.tintColor = Color.BLACK;
        spinner.tintList = list;
        return spinner;
    }

    private View row(TintedArrayAdapter adapter, int position) {
        return adapter.getView(position, null, new FrameLayout(context));
    }

    @Test
    public void adapterHighlightsCurrentEntryWithRipple() {
        // Pressed maps to red, selected to half-transparent white and the default to green.
        ColorStateList list = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{Color.RED, 0x80FFFFFF, Color.GREEN});
        TintedArrayAdapter adapter = new TintedArrayAdapter(spinner("B", list), context,
                android.R.layout.simple_list_item_1, new String[]{"A", "B"});
        // Only the row whose text matches the spinner's text ("B") gets a ripple background. Row 0
        // gets none.
        assertNull(row(adapter, 0).getBackground());
        assertTrue(row(adapter, 1).getBackground() instanceof RippleDrawable);
        assertEquals(Color.RED, adapter.rippleColor.getColorForState(
                new int[]{android.R.attr.state_pressed}, 0));
        // The expected 0xFF808080 matches 0x80FFFFFF laid over the opaque black tint color: each
        // channel is 0xFF × 0x80 / 0xFF = 0x80.
        assertEquals(0xFF808080, adapter.backgroundTint.getColorForState(
                new int[]{android.R.attr.state_selected}, 0));
        // The default background color is the spinner's tintColor.
        assertEquals(Color.BLACK, adapter.backgroundTint.getDefaultColor());
    }

    @Test
    public void adapterWithoutTintListUsesPlainColor() {
        TintedArrayAdapter adapter = new TintedArrayAdapter(spinner("A", null), context,
                android.R.layout.simple_list_item_1, new String[]{"A"});
        // Without a tint list, neither state list is built, and the current row gets a plain
        // ColorDrawable instead of a ripple.
        assertNull(adapter.rippleColor);
        assertNull(adapter.backgroundTint);
        assertTrue(row(adapter, 0).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void cornerRadiusPropertyDrivesButton() {
        MaterialButton button = new MaterialButton(context);
        // The property is used only through the CloseHelper type.
        CloseHelper property = new CornerRadiusProperty();
        property.setCornerRadius(button, 12f);
        assertEquals(12f, property.getCornerRadius(button), 0f);
        // A target that is not a MaterialButton is rejected with a ClassCastException.
        assertThrows(ClassCastException.class,
                () -> property.setCornerRadius(new PropertyTarget() { }, 1f));
    }

    @Test
    public void offsetMeasureClampsAndCompares() {
        // For the 10 × 6 rect below, the inner measure gives 6 / 2 = 3. Adding the offset gives 3
        // − 5 = −2, which is clamped to 0.
        BoundsMeasure inner = bounds -> bounds.height() / 2;
        OffsetBoundsMeasure measure = new OffsetBoundsMeasure();
        measure.inner = inner;
        measure.offset = -5f;
        assertEquals(0f, measure.measure(new RectF(0, 0, 10, 6)), 0f);
        OffsetBoundsMeasure other = new OffsetBoundsMeasure();
        other.inner = inner;
        other.offset = -5f;
        // Two measures with the same inner measure and the same offset compare equal.
        assertEquals(measure, other);
        // With NaN offsets the two are expected to compare unequal, as NaN does under the
        // primitive float ==.
        other.offset = measure.offset = Float.NaN;
        assertNotEquals(measure, other);
    }
}
