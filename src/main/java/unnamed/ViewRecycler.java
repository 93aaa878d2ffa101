package unnamed;

/** The recycler whose scrap list holds a detached item holder (ItemViewHolder.scrapContainer). */
public class ViewRecycler {
}
