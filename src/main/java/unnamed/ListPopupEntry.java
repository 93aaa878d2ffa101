package unnamed;

/**
 * One shown level of a cascading menu: its popup window and the menu it lists.
 */
public final class ListPopupEntry {
    /**
     * Both fields are final, so a level keeps its popup and its menu for as long as it exists.
     */
    public final ListPopup popup;
    public final MenuBuilder menu;

    public ListPopupEntry(ListPopup popup, MenuBuilder menu) {
        this.popup = popup;
        this.menu = menu;
    }
}
