package unnamed

/** A failed result in place of a value (kotlin's Result.Failure, which Kotlin code can't name). */
class FailureResult(@JvmField val exception: Throwable)
