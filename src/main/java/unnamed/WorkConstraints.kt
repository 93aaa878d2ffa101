package unnamed

/**
 * What a work needs before it runs (androidx.work's Constraints, full constructor). WorkScheduler
 * tracks the network requirement; the charging, battery, storage and content-trigger arguments
 * are taken in androidx.work's order but not tracked, so callers pass them off.
 */
class WorkConstraints(
    @JvmField val networkRequest: NetworkRequestHolder,
    @JvmField val requiredNetworkType: NetworkType,
    requiresCharging: Boolean,
    @JvmField val requiresDeviceIdle: Boolean,
    requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean,
    contentTriggerUpdateDelayMillis: Long,
    contentTriggerMaxDelayMillis: Long,
    contentUriTriggers: Set<Any?>,
)
