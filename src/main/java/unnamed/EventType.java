package unnamed;

/** One incident type of the server's catalog: its key and the label shown for it. */
public final class EventType {
    public final String key;
    public final String label;

    /**
     * Neither key nor label is checked; both are kept as given.
     */
    public EventType(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
