package unnamed;

/** A future's state: its listener stack, its result value and its waiter stack. */
public class Target {
    public volatile Listener listener;
    /**
     * volatile: a thread reading value sees the latest write without a lock.
     */
    public volatile Object value;
    public volatile Waiter waiter;
}
