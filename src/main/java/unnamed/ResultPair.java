package unnamed;

/** Two values handed back together (kotlin's Pair, with fields that Java reads). */
public final class ResultPair {
    public final Object first;
    public final Object second;

    /**
     * Either value may be null; nothing is checked.
     */
    public ResultPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
