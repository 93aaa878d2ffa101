package unnamed;

/**
 * Told by a menu popup when its menu closes and when it opens a submenu.
 */
public interface ItemClickListener {
    /** The menu closed; closing is true when every open menu closes with it. */
    void onEvent(MenuBuilder menu, boolean closing);

    /** A submenu was opened; returns true when the listener handled it. */
    boolean onMenuOpened(MenuBuilder menu);
}
