package unnamed

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The follow-up after a load that could not reach the server: waits RETRY_DELAY_MS, then loads once
 * more (not deferred, so a second failure schedules nothing).
 */
class MainActivityTask(private val activity: MainActivity, completion: Continuation<*>?, @JvmField val variant: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used. The delay suspends and is cancelled together with the calling scope.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        delay(RETRY_DELAY_MS)
        MainActivity.loadIncidentsWithDefaults(activity, false, 1)
    }

    companion object {
        /**
         * 30_000 ms is 30 seconds between the failed load and the retry.
         */
        const val RETRY_DELAY_MS = 30_000L
    }
}
