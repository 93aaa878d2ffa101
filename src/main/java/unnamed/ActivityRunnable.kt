package unnamed

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity

/**
 * Runs on the activity's UI thread after the server status arrived: the event-type catalog is
 * taken from it and the incident list is drawn again.
 */
class ActivityRunnable(@JvmField val variant: Int) : Runnable {
    lateinit var activity: MainActivity

    override fun run() {
        // Without a status, the previous catalog stays; the list is still redrawn.
        CoroutineUtils.latestStatus?.let { AppGlobals.catalog = EventCatalog(it) }
        activity.showIncidents(activity.filterIncidents(), "")
    }
}
