package unnamed

/** What the incident list shows: a load in progress, or the loaded incidents. */
sealed class IncidentListState {
    object Loading : IncidentListState()

    /**
     * items may be empty; an empty Loaded list is the store's initial state.
     */
    class Loaded(val items: List<Any?>) : IncidentListState()
}
