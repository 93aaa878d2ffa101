package unnamed;

/** Told when an action finished successfully. */
public interface Callback {
    /**
     * Not called when the action fails.
     */
    void onComplete();
}
