package unnamed;

/**
 * A menu popup that can be shown, asked whether it shows, and dismissed.
 */
public interface MenuPopup {
    /**
     * Both implementations here return at once when they are already showing.
     */
    void show();

    boolean isShowing();

    void dismiss();
}
