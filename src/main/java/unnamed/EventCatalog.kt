package unnamed

/** The incident types the server offers (from its status), in the server's order. */
class EventCatalog(snapshot: StatusSnapshot) {
    /**
     * One EventType per entry, in the map's iteration order.
     */
    @JvmField val types: List<EventType> = snapshot.eventTypes.map { EventType(it.key, it.value) }
}
