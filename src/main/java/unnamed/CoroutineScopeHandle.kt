/*
 * Adds an extension that returns the scope's own context, which coroutines launched in it inherit.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** A coroutine scope (kotlinx CoroutineScope). */
typealias CoroutineScopeHandle = CoroutineScope

fun CoroutineScopeHandle.currentContext(): CoroutineContext = coroutineContext
