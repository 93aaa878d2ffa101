package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of a list item (the RecyclerView.LayoutParams the item holders cast to).
 * layoutDirty starts true because a new item has not been laid out yet; a holder whose position
 * shifts sets it again.
 */
public class BaseLayoutParams extends ViewGroup.MarginLayoutParams {
    public boolean layoutDirty = true;

    public BaseLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * Width, height and margins come from the layout_ attributes.
     */
    public BaseLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only width and height are copied. Even a MarginLayoutParams source gives zero margins, since
     * this overload takes the plain type.
     */
    public BaseLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
