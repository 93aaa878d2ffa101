package unnamed

import kotlinx.coroutines.CoroutineScope

/** The scope a list of tasks is started in. */
typealias ListTaskScope = CoroutineScope
