package unnamed

/** Scheduling priority of an event. */
enum class Priority {
    /**
     * Ordinals follow this order: DEFAULT 0, VERY_LOW 1, HIGHEST 2.
     */
    DEFAULT,
    VERY_LOW,
    HIGHEST,
}
