// Stand-in for androidx.recyclerview.widget.RecyclerView (recyclerview 1.3.2, an AAR this build
// cannot use): only the R8-named static members that ItemViewHolder calls.
package androidx.recyclerview.widget;

import android.view.View;

import unnamed.ItemViewHolder;

public class RecyclerView {
    /** Debug assertions (sDebugAssertionsEnabled): misuse throws instead of being logged. */
    public static boolean z0;
    /** Verbose logging (sVerboseLoggingEnabled). */
    public static boolean A0;

    /**
     * clearNestedRecyclerViewIfNotNested: the holder forgets its nested list unless that list
     * still sits inside the holder's item view.
     */
    public static void i(ItemViewHolder holder) {
        if (holder.ownerRef == null) {
            return;
        }
        Object item = holder.ownerRef.get();
        while (item instanceof View) {
            if (item == holder.itemView) {
                return;
            }
            item = ((View) item).getParent();
        }
        holder.ownerRef = null;
    }
}
