package unnamed

/** The clock and the per-priority values that decide when uploads are scheduled. */
class SchedulerConfig {
    lateinit var clock: Clock
    /**
     * Must be set before it is read; a priority missing from the map gives null.
     */
    lateinit var values: Map<Priority, ConfigValue>
}
