package unnamed

/** A lazy value whose initializer runs once, under a lock. */
@Suppress("FunctionName")
fun <T> SynchronizedLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)
