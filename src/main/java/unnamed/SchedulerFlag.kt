package unnamed

/** A device condition a scheduled upload waits for. */
enum class SchedulerFlag {
    DEVICE_IDLE,
}
