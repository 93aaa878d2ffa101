package unnamed

/** Thrown when the stored preference file exists but cannot be read back. */
class DataCorruptionException(message: String, cause: Throwable? = null) : java.io.IOException(message, cause)
