package unnamed

/** The store's first read (DataStore init): loads the stored data into the store's cache. */
class PreferenceLoader(@JvmField val store: IncidentStore) {
    companion object {
        /**
         * A plain function that takes the continuation by hand, so Java can call it.
         */
        fun load(loader: PreferenceLoader, continuation: TaskContinuation): Any? =
            CoroutineHelpers.callSuspend(continuation) { IncidentStore.readState(loader.store, false) }
    }
}
