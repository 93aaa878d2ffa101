package unnamed;

/**
 * Atomic operations on a Target's listener, value and waiter slots and on a Waiter's links;
 * subclasses choose how atomicity is reached.
 */
public abstract class AtomicHelper {

    /**
     * setWaiter and setThread are plain writes. The cas methods return false when the slot no
     * longer holds expected.
     */
    public abstract void setWaiter(Waiter waiter, Waiter newValue);

    public abstract void setThread(Waiter waiter, Thread newValue);

    public abstract boolean casListeners(Target target, Listener expected, Listener value);

    public abstract boolean casValue(Target target, Object expected, Object value);

    public abstract boolean casWaiters(Target target, Waiter expected, Waiter value);
}
