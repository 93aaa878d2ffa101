package unnamed

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The network constraint (WorkManager's network-connected controller on its broadcast tracker). */
class ConstraintController(context: Context) {
    /**
     * Source of connectivity states; isConstrained treats anything but true, null included, as not
     * connected.
     */
    @JvmField val tracker = NetworkStateTracker(context)

    /** Work must wait while the device is not connected. */
    fun isConstrained(state: Any?): Boolean = state != true

    /** JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY. */
    fun stopReason(): Int = 7

    /** The constraint's state now and after each change, while collected. */
    @Suppress("UNCHECKED_CAST")
    fun track(): Flow<ConstraintState> =
        callbackFlow(SuspendLambdaTask(null, this, null, 0) as suspend BroadcastSender.() -> Unit) as Flow<ConstraintState>
}
