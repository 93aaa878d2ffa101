package unnamed

/** One stored incident: a row of the incidents table. */
data class IncidentEntity(
    val id: String,
    val type: String,
    val title: String,
    val startedAt: String,
    val road: String? = null,
    val address: String? = null,
    val endedAt: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    /** Where the entry came from; "List" for entries from the incident list. */
    val source: String = "List",
    val ended: Boolean = false,
    val subType: String? = null,
    val lane: String? = null,
    val nodeFrom: String? = null,
    val nodeTo: String? = null,
    val provider: String? = null,
    val trafficStatus: String? = null,
    val severity: String? = null,
    val locationType: String? = null,
    val controlType: String? = null,
    /** When a push for this incident arrived, or null without one. */
    val pushReceivedAtMillis: Long? = null,
)
