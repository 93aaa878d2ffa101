package unnamed

/** Qualifies the executor for short, non-blocking work. */
@Retention(AnnotationRetention.RUNTIME)
annotation class LightweightExecutor
