package unnamed

/** Runs action for every value of the flow (kotlinx collect). */
suspend fun collectFlow(source: WorkFlow, action: suspend (Any?) -> Any?) = source.collect { action(it) }
