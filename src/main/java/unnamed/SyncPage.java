package unnamed;

import java.util.ArrayList;

/** One page of the incident list sync: its items and the cursor of the next page (null on the last). */
public class SyncPage {
    public ArrayList<?> items = new ArrayList<>();
    /**
     * null marks the last page; paging stops there.
     */
    public String nextCursor;
}
