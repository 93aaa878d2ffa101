// Stand-in for androidx.recyclerview.widget.RecyclerView (recyclerview 1.3.2, an AAR this build
// cannot use): only the static members that ItemViewHolder calls.
package androidx.recyclerview.widget;

import android.view.View;

import unnamed.ItemViewHolder;

public class RecyclerView {
    /** Debug assertions: misuse throws instead of being logged. */
    public static boolean sDebugAssertionsEnabled;
    /** Verbose logging. */
    public static boolean sVerboseLoggingEnabled;

    /**
     * The holder forgets its nested list unless that list still sits inside the holder's item
     * view.
     */
    public static void clearNestedRecyclerViewIfNotNested(ItemViewHolder holder) {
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
