package unnamed

/** Qualifies the executor for background work. */
@Retention(AnnotationRetention.RUNTIME)
annotation class BackgroundExecutor
