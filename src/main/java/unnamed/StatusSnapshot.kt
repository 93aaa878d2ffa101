package unnamed

/** The server's status: its clock, how many incidents it holds, and its event types (key to label). */
class StatusSnapshot(
    val status: String,
    val serverTimeUtc: String,
    val incidentCount: Int,
    val eventTypes: Map<String, String>,
)
