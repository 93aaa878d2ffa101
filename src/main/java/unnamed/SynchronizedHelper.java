/*
 * Implements the AtomicHelper operations with plain field writes and synchronized blocks. Each
 * compare-and-set locks the target, compares the current field to the expected one by reference,
 * and stores the new value only on a match, returning whether it stored.
 */
package unnamed;

public final class SynchronizedHelper extends AtomicHelper {
    @Override
    public final void setWaiter(Waiter waiter, Waiter newValue) {
        waiter.next = newValue;
    }

    @Override
    public final void setThread(Waiter waiter, Thread newValue) {
        waiter.thread = newValue;
    }

    @Override
    public final boolean casListeners(Target target, Listener expected, Listener value) {
        synchronized (target) {
                // The identity check (!=) means an equal but distinct listener does not match. The
                // check and the store run under the target's monitor, so callers holding that lock
                // see them as one step.
                if (target.listener != expected) {
                    return false;
                }
                target.listener = value;
            }
        return true;

    }

    @Override
    public final boolean casValue(Target target, Object expected, Object value) {
        synchronized (target) {
                if (target.value != expected) {
                    return false;
                }
                target.value = value;
            }
        return true;

    }

    @Override
    public final boolean casWaiters(Target target, Waiter expected, Waiter value) {
        synchronized (target) {
                if (target.waiter != expected) {
                    return false;
                }
                target.waiter = value;
            }
        return true;
    }
}
