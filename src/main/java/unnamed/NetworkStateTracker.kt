package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Tracks whether the device is connected (WorkManager's broadcast-receiver NetworkStateTracker):
 * while it has listeners its receiver hears connectivity broadcasts and passes each new state on.
 */
class NetworkStateTracker(context: Context) {
    /**
     * The application context is used so that the registered receiver does not keep an activity
     * alive.
     */
    @JvmField val appContext: Context = context.applicationContext
    @JvmField val lock = Any()
    @JvmField val listeners = LinkedHashSet<ConstraintListener>()
    /**
     * This is null until the first broadcast, so the first state read is always passed on.
     */
    @JvmField var currentState: Any? = null

    @JvmField val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The state is read outside the lock, and only a change from the last state is passed
            // on.
            val state = readState()
            synchronized(lock) {
                if (state == currentState) return
                currentState = state
                // Listeners are copied under the lock and called outside it, so a listener may
                // remove itself without deadlock.
                listeners.toList()
            }.forEach { it.onConstraintChanged(state) }
        }
    }

    /** Connected or not, as the system reports now. */
    @Suppress("DEPRECATION")
    fun readState(): Boolean {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun intentFilter() = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)

    /** Drops the listener; the last one leaving unregisters the receiver. */
    fun removeListener(listener: ConstraintListener) {
        synchronized(lock) {
            // The receiver is unregistered only when this call removed the last listener. Removing
            // an unknown listener does nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                LogManager.get().debug(ReceiverLogTag.TAG, javaClass.simpleName + ": unregistering receiver")
                appContext.unregisterReceiver(broadcastReceiver)
            }
        }
    }
}
