/*
 * Holds one list row's views with the bookkeeping a recycler keeps for it: adapter and pre-layout
 * positions, a stable id, a bit set of states in mFlags, payloads, scrap membership and a nesting
 * counter for recyclability. The query methods each test one bit (1 bound, 2 updated, 4 invalid, 8
 * removed, 16 not recyclable, 32 changed, 128 ignored, 256 temporarily detached). offsetPosition,
 * setIsRecyclable and resetState change that state, and resetState returns the holder to its
 * defaults, with -1 marking an unset position or id.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemViewHolder {
    /**
     * Shared immutable empty list returned whenever there are no payloads to report.
     */
    public static final List EMPTY_PAYLOADS = Collections.EMPTY_LIST;
    private static final int FLAG_ADAPTER_POSITION_UNKNOWN = 512;
    private static final int FLAG_IGNORE = 128;
    private static final int FLAG_NOT_RECYCLABLE = 16;
    public TextView captionView;
    public ImageButton moreButton;
    public ItemExtra extra;
    public View itemView;
    public WeakReference ownerRef;
    public int position;
    public int oldPosition;
    public long itemId;
    public int itemViewType;
    /**
     * -1 means no pre-layout position is recorded.
     */
    public int preLayoutPosition;
    public ItemViewHolder shadowedHolder;
    public ItemViewHolder shadowingHolder;
    public int mFlags;
    public ArrayList payloads;
    public List mUnmodifiedPayloads;
    /**
     * Count of setIsRecyclable(false) calls not yet matched by a true call.
     */
    public int recyclableCount;
    /**
     * Non-null while the holder sits in a scrap list; isScrap tests only this reference, and
     * mInChangeScrap tells toString which list.
     */
    public ViewRecycler scrapContainer;
    public boolean mInChangeScrap;
    public int deferredIndex;
    public int mPendingAccessibilityState;
    public RecyclerView owner;
    public RecyclerAdapter adapter;
    public TextView titleView;
    public TextView subtitleView;
    public TextView statusView;
    public TextView priceView;
    public TextView dateView;
    public TextView detailView;
    public TextView extraView;

    public final void addFlags(int flags) {
        this.mFlags = flags | this.mFlags;
    }

    public final int getSafePosition() {
        // Prefers the pre-layout position: pre-layout 3 with position 5 gives 3, while pre-layout
        // -1 with position 5 gives 5.
        int preLayout = this.preLayoutPosition;
        return preLayout == -1 ? this.position : preLayout;
    }

    public final List getUnmodifiedPayloads() {
        // Bit 1024 suppresses payloads entirely; otherwise a null or empty payloads list gives
        // EMPTY_PAYLOADS, and a non-empty one returns mUnmodifiedPayloads rather than payloads.
        if ((this.mFlags & 1024) == 0) {
            List list = this.payloads;
            if (list == null || list.size() == 0) {
                return EMPTY_PAYLOADS;
            }
            return this.mUnmodifiedPayloads;
        }
        return EMPTY_PAYLOADS;
    }

    public final boolean isBound() {
        return (this.mFlags & 1) != 0;
    }

    public final boolean isInvalid() {
        return (this.mFlags & 4) != 0;
    }

    public final boolean isRecyclable() {
        View view;
        // Recyclable only when the not-recyclable bit is clear and the view reports no transient
        // state.
        if ((this.mFlags & FLAG_NOT_RECYCLABLE) == 0) {
            view = this.itemView;
            return !view.hasTransientState();
        }
        return false;
    }

    public final boolean isRemoved() {
        return (this.mFlags & 8) != 0;
    }

    public final boolean isScrap() {
        return this.scrapContainer != null;
    }

    public final boolean isTmpDetached() {
        return (this.mFlags & 256) != 0;
    }

    public final boolean isUpdated() {
        return (this.mFlags & 2) != 0;
    }

    /**
     * Only the first shift records the starting position into oldPosition and preLayoutPosition,
     * so later shifts keep it. For example, position 4 shifted by 2 with applyToPreLayout false
     * gives old 4, pre 4, position 6.
     */
    public final void offsetPosition(int offset, boolean applyToPreLayout) {
        View view = this.itemView;
        if (this.oldPosition == -1) {
            this.oldPosition = this.position;
        }
        if (this.preLayoutPosition == -1) {
            this.preLayoutPosition = this.position;
        }
        if (applyToPreLayout) {
            this.preLayoutPosition += offset;
        }
        this.position += offset;
        // The view's layout params are marked dirty after the shift; the cast requires them to be
        // BaseLayoutParams.
        if (view.getLayoutParams() != null) {
            ((BaseLayoutParams) view.getLayoutParams()).layoutDirty = true;
        }
    }

    public final void resetState() {
        // When RecyclerView.sDebugAssertionsEnabled is set, a temp-detached holder is warned about
        // and left unchanged.
        if (RecyclerView.sDebugAssertionsEnabled && isTmpDetached()) {
            IllegalState.warn("Attempting to reset temp-detached ViewHolder: ", this, ". ViewHolders should be fully detached before resetting.");
            return;
        }
        // The payload list is cleared in place rather than set to null.
        this.mFlags = 0;
        this.position = -1;
        this.oldPosition = -1;
        this.itemId = -1L;
        this.preLayoutPosition = -1;
        this.recyclableCount = 0;
        this.shadowedHolder = null;
        this.shadowingHolder = null;
        ArrayList arrayList = this.payloads;
        if (arrayList != null) {
            arrayList.clear();
        }
        this.mFlags &= -1025;
        this.deferredIndex = 0;
        this.mPendingAccessibilityState = -1;
        RecyclerView.clearNestedRecyclerViewIfNotNested(this);
    }

    public final void setIsRecyclable(boolean recyclable) {
        int previousCount = this.recyclableCount;
        // False increments and true decrements: false, false, true leaves 1, so the bit set by the
        // first false stays until a second true brings the count to 0.
        this.recyclableCount = recyclable ? previousCount - 1 : previousCount + 1;
        int count = this.recyclableCount;
        // An unmatched true clamps the counter to 0. It throws when
        // RecyclerView.sDebugAssertionsEnabled is set and is otherwise only logged.
        if (count < 0) {
            this.recyclableCount = 0;
            if (RecyclerView.sDebugAssertionsEnabled) {
                throw new RuntimeException("isRecyclable decremented below 0: unmatched pair of setIsRecyable() calls for " + this);
            }
            Log.e("View", "isRecyclable decremented below 0: unmatched pair of setIsRecyable() calls for " + this);
        } else {
            // The bit changes only when nesting starts (count 1 after a false) or ends (count 0
            // after a true).
            if (!recyclable && count == 1) {
                this.mFlags |= FLAG_NOT_RECYCLABLE;
            } else if (recyclable && count == 0) {
                this.mFlags &= ~FLAG_NOT_RECYCLABLE;
            }
        }
        if (RecyclerView.sVerboseLoggingEnabled) {
            Log.d("RecyclerView", "setIsRecyclable val:" + recyclable + ":" + this);
        }
    }

    public final boolean isIgnored() {
        return (this.mFlags & FLAG_IGNORE) != 0;
    }

    public final boolean isChanged() {
        return (this.mFlags & 32) != 0;
    }

    @Override
    public final String toString() {
        String simpleName;
        if (getClass().isAnonymousClass()) {
            simpleName = "ViewHolder";
        } else {
            simpleName = getClass().getSimpleName();
        }
        // Starts with the class name, hex identity hash, positions and id, then appends one word
        // for each state that is set.
        StringBuilder sb = new StringBuilder(simpleName + "{" + Integer.toHexString(hashCode()) + " position=" + this.position + " id=" + this.itemId + ", oldPos=" + this.oldPosition + ", pLpos:" + this.preLayoutPosition);
        if (isScrap()) {
            sb.append(" scrap ");
            sb.append(this.mInChangeScrap ? "[changeScrap]" : "[attachedScrap]");
        }
        if (isInvalid()) {
            sb.append(" invalid");
        }
        if (!isBound()) {
            sb.append(" unbound");
        }
        if ((this.mFlags & 2) != 0) {
            sb.append(" update");
        }
        if (isRemoved()) {
            sb.append(" removed");
        }
        if (isIgnored()) {
            sb.append(" ignored");
        }
        if (isTmpDetached()) {
            sb.append(" tmpDetached");
        }
        if (!isRecyclable()) {
            sb.append(" not recyclable(" + this.recyclableCount + ")");
        }
        // The adapter position is reported as undefined when bit 512 is set or the holder is
        // invalid.
        if ((this.mFlags & FLAG_ADAPTER_POSITION_UNKNOWN) != 0 || isInvalid()) {
            sb.append(" undefined adapter position");
        }
        if (this.itemView.getParent() == null) {
            sb.append(" no parent");
        }
        sb.append("}");
        return sb.toString();
    }
}
