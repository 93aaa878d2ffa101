package unnamed;

/** A thread waiting on a future, linked to the next waiter; AtomicHelper writes both links. */
public final class Waiter {
    public Thread thread;
    /**
     * Links waiters into a stack; the newest waiter sits at the head.
     */
    public Waiter next;
}
