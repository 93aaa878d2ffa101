package unnamed

import java.util.concurrent.atomic.AtomicInteger

/** A counter shared by coroutines. */
class CounterHolder(@JvmField val counter: AtomicInteger)
