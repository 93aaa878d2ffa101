package unnamed;

/** The adapter that bound an item holder (ItemViewHolder.adapter). */
public class RecyclerAdapter {
}
