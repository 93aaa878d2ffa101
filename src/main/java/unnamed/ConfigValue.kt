package unnamed

/** Scheduling of one priority: the delay, the longest allowed delay and the required flags. */
class ConfigValue {
    var delay: Long = 0L
    var maxDelay: Long = 0L
    /**
     * Empty by default: no flags are required.
     */
    var flags: Set<*> = emptySet<SchedulerFlag>()
}
