package unnamed

import kotlinx.coroutines.flow.FlowCollector

class StoreCollector(val variant: Int) : FlowCollector<List<Any?>> {
    lateinit var owner: IncidentStore

    override suspend fun emit(value: List<Any?>) {
        // Any other variant drops the value; variant 1 needs owner set first.
        when (variant) {
            // 1: an incident list from the store's source replaces the shown list.
            1 -> owner.state.value = IncidentListState.Loaded(value)
        }
    }
}
