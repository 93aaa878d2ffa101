package unnamed

/** The incident sync under IncidentDetailContinuation's name. */
typealias IncidentSync = UticIncidentFetcher
