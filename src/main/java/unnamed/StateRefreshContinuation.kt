/*
 * Runs one of three suspending tasks on an IncidentStore, chosen by the variant number given at
 * construction: a plain refresh, collecting the source's updates, or a guarded load.
 */
package unnamed

@Suppress("DEPRECATION", "LocalVariableName")
class StateRefreshContinuation(
    private val owner: IncidentStore, private val variant: Int,
) {
    suspend operator fun invoke(): Any {
        when (variant) {
            0 -> {
                owner.refresh()
                return Unit
            }
            1 -> {
                // Suspends until startup completes, then collects for as long as the updates flow
                // keeps emitting.
                owner.startup.value.await()
                val updates = CoroutineSupport.toFlow(owner.source().updates)
                val collector = StoreCollector(1)
                collector.owner = owner
                updates.collect(collector)
                return Unit
            }
            else -> {
                val current = owner.state.value
                // A load is not started while one is in progress; the current Loading state is
                // returned instead.
                if (current is IncidentListState.Loading) {
                    return owner.state.value
                }

                try {
                    owner.validate()
                } catch (e: Throwable) {
                    // Validation failures come back as a SyncOutcome carrying the error, not as a
                    // thrown exception.
                    val failure = SyncOutcome(-1)
                    failure.error = e
                    return failure
                }

                return owner.load(restartPush = false)
            }
        }
    }
}
