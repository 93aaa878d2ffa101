package unnamed;

/** Wrapper of a messaging client event; message is the event written as field 1. */
public final class MessagingClientEvent {
    /**
     * Any event object may go here; it is null until set.
     */
    public Object message;
}
