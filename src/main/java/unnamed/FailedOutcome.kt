package unnamed

/** The worker threw or was cancelled: the work fails and is not run again. */
class FailedOutcome : WorkerOutcome()
