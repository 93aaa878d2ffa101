package unnamed;

/** Head of a future's listener stack; AtomicHelper swaps it by identity. */
public final class Listener {
}
