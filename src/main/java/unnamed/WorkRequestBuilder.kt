package unnamed

/** Builds a one-time work for a worker class (androidx.work's OneTimeWorkRequest.Builder). */
class WorkRequestBuilder(workerClass: Class<out CoroutineWorker>) {
    val workSpec = WorkSpec(workerClass)
    var backoffCriteriaSet = false

    fun build(): WorkSpec {
        // Reads constraints only when backoff is set; then they must be set first.
        require(!(backoffCriteriaSet && workSpec.constraints.requiresDeviceIdle)) {
            "Cannot set backoff criteria on an idle mode job"
        }
        return workSpec
    }
}
