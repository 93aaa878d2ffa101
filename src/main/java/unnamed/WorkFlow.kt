package unnamed

import kotlinx.coroutines.flow.Flow

/** A flow of values (kotlinx Flow). */
typealias WorkFlow = Flow<Any?>
