package unnamed;

/** Holds the popup state whose show animation a kind-0 PopupTransition ends. */
public final class PopupHolder {
    /**
     * This is null until set, and is read when the transition ends.
     */
    public PopupState state;
}
