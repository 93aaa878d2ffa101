package unnamed;

/** Extra per-row data an item holder may carry (ItemViewHolder.extra); the holder only keeps it. */
public class ItemExtra {
}
